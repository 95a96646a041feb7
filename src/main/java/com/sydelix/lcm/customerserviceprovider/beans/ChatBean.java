/*
 * Holds the message list from the customer-service server, and the chat adapter reads each
 * ChatListBean to build its row: chatType picks the side, contentType picks text or image, status
 * sets the sending and failed marks, imagePath means a local file is shown instead of a download,
 * and showTimeEnable shows or hides the time line.
 */
package com.sydelix.lcm.customerserviceprovider.beans;

import java.util.List;

/**
 * The customer-service server's answer: {"chatList":[...]}.
 */
public class ChatBean {

    private List<ChatListBean> chatList;

    public List<ChatListBean> getChatList() {
        return chatList;
    }

    /**
     * One message. id, chatType (0 from the player, 1 from customer service), contentType
     * (0 text, 1 image: content is the image key), content and timeStamp (seconds) come from the
     * server; status (0 sent, 1 sending, 2 failed), imagePath, offlineMessage and showTimeEnable
     * are kept on this side.
     */
    public static class ChatListBean {
        private int id;
        private int chatType;
        private int contentType;
        private String content;
        /**
         * In seconds; the adapter multiplies it by 1000 before formatting it as a date.
         */
        private long timeStamp;
        /**
         * Only rows of chatType 0 show this state; other rows ignore it.
         */
        private int status;
        /**
         * When this is set, the adapter shows this file and never downloads by content.
         */
        private String imagePath;
        private boolean offlineMessage;
        /**
         * False hides the time line, though its text is still formatted.
         */
        private boolean showTimeEnable;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getChatType() {
            return chatType;
        }

        public void setChatType(int chatType) {
            this.chatType = chatType;
        }

        public int getContentType() {
            return contentType;
        }

        public void setContentType(int contentType) {
            this.contentType = contentType;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public long getTimeStamp() {
            return timeStamp;
        }

        public void setTimeStamp(long timeStamp) {
            this.timeStamp = timeStamp;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getImagePath() {
            return imagePath;
        }

        public void setImagePath(String imagePath) {
            this.imagePath = imagePath;
        }

        public boolean isOfflineMessage() {
            return offlineMessage;
        }

        public void setOfflineMessage(boolean offlineMessage) {
            this.offlineMessage = offlineMessage;
        }

        public boolean isShowTimeEnable() {
            return showTimeEnable;
        }

        public void setShowTimeEnable(boolean showTimeEnable) {
            this.showTimeEnable = showTimeEnable;
        }
    }
}
