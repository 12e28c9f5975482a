// Stand-in for the Easemob chat SDK: file body of an in-memory chat message (the app only tests for the type).
package com.easemob.chat;

public class NormalFileMessageBody extends MessageBody {
}
