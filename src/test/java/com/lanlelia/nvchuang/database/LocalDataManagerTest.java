/*
 * Checks the local store on a Robolectric application: friends written with replaceFriends are
 * read back for their owner through getFriends, and chat messages written with saveChatMessage are
 * read back through getChatMessages.
 */
package com.lanlelia.nvchuang.database;

import static org.junit.Assert.assertEquals;

import com.lanlelia.nvchuang.model.ChatModel;
import com.lanlelia.nvchuang.model.UserModel;
import com.lanlelia.nvchuang.responseModel.FriendsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalDataManagerTest {

    @Test
    public void storesAFriendAndAChatMessageAndReadsThemBack() {
        LocalDataManager db = new LocalDataManager();
        // The store is opened on the application context before any read or write below.
        db.open(RuntimeEnvironment.getApplication());

        // As DService stores the friend list.
        UserModel friend = new UserModel();
        friend.setUid("2");
        friend.setName("Li Na");
        friend.setHeadImg("http://127.0.0.1/a.png");
        friend.setCompany("Acme");
        friend.setPosition("CEO");
        friend.setPhone("13800000002");
        friend.setPinyin("lina");
        friend.setLetter("L");
        friend.setFriendType("1");
        friend.setOwnerUid("1");
        db.replaceFriends(Collections.singletonList(friend));

        List<FriendsModel> friends = db.getFriends("1");
        assertEquals(1, friends.size());
        assertEquals("2", friends.get(0).getUserId());
        assertEquals("Li Na", friends.get(0).getName());
        assertEquals("Acme", friends.get(0).getCompany());
        assertEquals("L", friends.get(0).getLetter());
        // The friend was stored with owner uid 1, so asking for owner 3 must find no friend at
        // all.
        assertEquals(0, db.getFriends("3").size());

        // As CService stores a received text message.
        ChatModel message = new ChatModel();
        message.setMsgId("m1");
        message.setUserId("1");
        message.setSendStatus("");
        message.setTime("1000");
        message.setToId("2");
        message.setType("0");
        message.setContent("hello");
        db.saveChatMessage(message);
        // The same message, msgId m1, is saved twice on purpose; the count of one checked below
        // shows a repeated save does not add a second row.
        db.saveChatMessage(message);

        List<ChatModel> messages = db.getChatMessages("1", "2", 0);
        assertEquals(1, messages.size());
        assertEquals("hello", messages.get(0).getContent());
        assertEquals("0", messages.get(0).getType());
        assertEquals("m1", messages.get(0).getMsgId());
    }
}
