// Stand-in for the Easemob chat SDK: base of the bodies of an in-memory chat message.
package com.easemob.chat;

public abstract class MessageBody {
}
