// Stand-in for the chat SDK's message body (the chat service can't be had here): the content of a
// message; the kinds are EMTextMessageBody, EMImageMessageBody, EMVoiceMessageBody and
// EMVideoMessageBody.
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
