/*
 * Stand-in for the ChatKit UI library, which no registry here serves: only the members that the
 * SDK calls, written from its callers.
 */
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
