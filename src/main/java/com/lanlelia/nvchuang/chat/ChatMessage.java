/*
 * A plain holder for one chat message: conversation type, timestamp, whether the current user sent
 * it, send status, text content, and the messaging SDK's message and element objects. It has only
 * getters and setters, and it does not tie the element to the message in any way.
 */
package com.lanlelia.nvchuang.chat;

import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageStatus;

public class ChatMessage {
    private TIMConversationType conversationType;
    private long timestamp;

    private boolean self;
    private TIMMessageStatus status;

    private String content;

    private TIMElem elem;
    private TIMMessage message;

    public void setElem(TIMElem elem){
        this.elem=elem;
    }

    public TIMElem getElem(){
        return elem;
    }

    public void setMessage(TIMMessage message){
        this.message=message;
    }

    public TIMMessage getMessage(){
        return message;
    }

    public void setConversationType(TIMConversationType conversationType){
        this.conversationType=conversationType;
    }

    public TIMConversationType getConversationType(){
        return conversationType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * The chat screen stores the sender's id as the content, so this reads it back.
     */
    public String getSender() {
        // This returns the same field as getContent, so setContent also changes what getSender
        // returns.
        return content;
    }


	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public boolean isSelf(){
        return self;
    }

    public void setSelf(boolean self){
        this.self=self;
    }

    public void setStatus(TIMMessageStatus status){
        this.status=status;
    }

    public TIMMessageStatus getStatus(){
        return status;
    }

}
