/*
 * Maps IM conversations, messages and user profiles between protobuf objects and rows of a local
 * database reached through IMDB, where each row is a map from column name to string. Reads run a
 * findAll, either by key or through getDataByTable, then parse every string column back into
 * numbers and enums in inline builders or the *ByData helpers. Writes flatten objects into string
 * maps for IMDB.insert, and the list inserts wrap all their rows in one transaction. Every
 * database call runs inside synchronized(IMDB.lock_db) on a fresh IMDB that is closed in a finally
 * block, so no handle is shared between calls. Conversations embed their latest message as a JSON
 * string, messages live in per-conversation tables named by getMessageDbName, and caught
 * exceptions are only printed, leaving callers with null, an empty list or the normal return
 * value.
 */
package com.obnolio.im.ctrl.db.tools;

import android.text.TextUtils;

import com.obnolio.im.ctrl.db.IMDB;
import com.obnolio.libcore.database.Where;
import com.obnolio.protobuf.im.ConversationProtos.Conversation;
import com.obnolio.protobuf.im.ConversationProtos.Conversation.ConversationStatus;
import com.obnolio.protobuf.im.IMUserProtos.UserInfo;
import com.obnolio.protobuf.im.MessageProtos.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * IMDB 操作工具.
 *
 */
public class IMDBHelper implements IIMDBHelper {
    /**
     * Fixed table names for users and conversations; DB_MESSAGE is only a prefix that
     * getMessageDbName extends per conversation.
     */
    private final static String DB_USER = "user";
    private final static String DB_CONVERSATION = "conversation";
    private final static String DB_MESSAGE = "message";
    /**
     * Lazily created shared instance; the helper keeps no other state, so all calls through it act
     * only on the database.
     */
    private static IMDBHelper mImdbHelper;

    /**
     * Synchronized on the class so two threads calling this first at the same time cannot create
     * two instances.
     */
    public synchronized static IMDBHelper getInstance() {
        if (mImdbHelper == null) {
            mImdbHelper = new IMDBHelper();
        }
        return mImdbHelper;
    }

    /**
     * Builds the per-conversation message table name by joining the colon-separated parts with
     * underscores, e.g. "a:b" gives "message_a_b".
     */
    private String getMessageDbName(String msgbase) {
        String ret = "";
        // A null or empty base yields "", which callers then pass on unchanged as the table name.
        if (!TextUtils.isEmpty(msgbase)) {
            // String.split drops trailing empty parts, so "a:" gives "message_a" while ":a" gives
            // "message__a".
            String[] split = msgbase.split(":");
            StringBuilder sb = new StringBuilder(DB_MESSAGE);
            for (String str : split) {
                sb.append("_");
                sb.append(str);
            }
            ret = sb.toString();
        }
        return ret;
    }

    /**
     * Pages conversations by createdAt through getDataByTable; a null row list from a failed query
     * comes back as null, and a row that fails to parse throws out of here, since
     * getConversationsByData catches nothing.
     */
    @Override
    public List<Conversation> getConversations(Conversation startConversation, int count, boolean order) {
        // Zero means the default page of 100; any other value, negatives included, reaches findAll
        // unchanged.
        if (count == 0) {
            count = 100;
        }
        // With no start conversation the bound is 0, so with order false every row with createdAt
        // above 0 qualifies.
        long createdAt = (startConversation != null ? startConversation.getCreatedAt() : 0);
        return getConversationsByData(getDataByTable(DB_CONVERSATION, order, createdAt, count));
    }

    /**
     * Looks up one conversation by id and parses it the same way as getConversationsByData, but
     * catches any parse failure and then returns null instead of throwing.
     */
    @SuppressWarnings({
        "incomplete-switch", "unused"
    })
    @Override
    public Conversation getConversation(String conversationId) {
        IMDB imdb = null;
        Conversation.Builder builder = Conversation.newBuilder();
        Conversation conversation = null;
        synchronized (IMDB.lock_db) {
            try {
                imdb = new IMDB(DB_CONVERSATION);
                ArrayList<HashMap<String, String>> datalist = null;
                // The Where pairs a clause containing "?" with the list held in where.second,
                // whose values are bound in order.
                Where where = new Where("conversationId = ? ", new ArrayList<String>());
                where.second.add(conversationId);
                datalist = imdb.findAll(where);
                // Only the first matching row is used; any further rows with the same id are
                // ignored.
                if ((datalist != null) && (datalist.size() > 0)) {
                    HashMap<String, String> map = datalist.get(0);
                    if ((map != null) && (map.size() > 0)) {
                        builder.setConversaionId(map.get("conversationId"));
                        // Stored type 1 is CHAT and 2 is GROUP; any other number, e.g. 0, reads
                        // back as UNKNOWN.
                        int conversType = Integer.parseInt(map.get("conversationType"));
                        if (conversType == 1) {
                            builder.setConversationType(Conversation.ConversationType.CHAT);
                        } else if (conversType == 2) {
                            builder.setConversationType(Conversation.ConversationType.GROUP);
                        } else {
                            builder.setConversationType(Conversation.ConversationType.UNKNOWN);
                        }
                        builder.setTitle(map.get("title"));
                        builder.setIcon(map.get("icon"));
                        builder.setCreatedAt(Long.parseLong(map.get("createdAt")));
                        // Status numbers 0 to 3 map to NORMAL, QUIT, KICKOUT and HIDE; any other
                        // number leaves the status unset on the builder.
                        switch (Integer.parseInt(map.get("conversationStatus"))) {
                            case 0:
                                builder.setConversationStatus(ConversationStatus.NORMAL);
                                break;
                            case 1:
                                builder.setConversationStatus(ConversationStatus.QUIT);
                                break;
                            case 2:
                                builder.setConversationStatus(ConversationStatus.KICKOUT);
                                break;
                            case 3:
                                builder.setConversationStatus(ConversationStatus.HIDE);
                                break;
                        }
                        // The latest message is stored as a JSON string written by messageToJson
                        // and rebuilt by getLatestMessage.
                        builder.setLatestMessage(getLatestMessage(map.get("latestmessagejson")));
                        builder.setTotalMembers(Integer.parseInt(map.get("memberCount")));
                        builder.setTag(Integer.parseInt(map.get("tag")));
                        builder.setExtension(map.get("extension"));
                        builder.setLastModifyTime(Long.parseLong(map.get("lastModifyTime")));
                        builder.setUnreadMessageCount(Integer.parseInt(map.get("unreadCount")));
                        builder.setTop(Integer.parseInt(map.get("top")));
                        // Boolean.parseBoolean gives true only for "true" in any letter case, so
                        // null, "" or "1" all read as false.
                        if (Boolean.parseBoolean(map.get("unReadAtMe"))) {
                            builder.setHasUnreadAtMeMessage(true);
                        } else {
                            builder.setHasUnreadAtMeMessage(false);
                        }
                        conversation = builder.build();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    imdb.close();
                }
            }
        }
        // Null both when no row matches and when any column failed to parse, so callers cannot
        // tell the two apart.
        return conversation;
    }

    /**
     * Returns the largest latest-message createAt among the given conversations, or 0 for a null
     * or empty list.
     */
    @Override
    public long getLastConversationUpdateTime(List<Conversation> conversations) {
        long result = 0;
        if ((conversations != null) && (conversations.size() > 0)) {
            // Sorts the caller's list in place, newest latest message first, so the list order is
            // changed as a side effect.
            Collections.sort(conversations, new Comparator<Conversation>() {
                @Override
                public int compare(Conversation o1, Conversation o2) {
                    if (o1.getLatestMessage().getCreateAt() > o2.getLatestMessage().getCreateAt()) {
                        return -1;
                    } else if (o1.getLatestMessage().getCreateAt() < o2.getLatestMessage().getCreateAt()) {
                        return 1;
                    }
                    return 0;
                }
            });
            // After the descending sort the head holds the maximum, e.g. times 5, 9, 7 sort to 9,
            // 7, 5 and 9 is returned.
            result = conversations.get(0).getLatestMessage().getCreateAt();
        }
        return result;
    }

    /**
     * False only for a null list; otherwise true even if the insert inside insertConversatonsList
     * failed, because that method prints its errors and returns nothing.
     */
    @Override
    public boolean insertConversations(List<Conversation> conversations) {
        if (conversations != null) {
            insertConversatonsList(conversations);
            return true;
        }
        return false;
    }

    /**
     * Sets unreadCount to 0 for each given conversation id with one update per id; no transaction
     * is begun here.
     */
    @Override
    public boolean updateConversationUnRead(List<String> conversations) {
        IMDB imdb = null;
        synchronized (IMDB.lock_db) {
            try {
                imdb = new IMDB(DB_CONVERSATION);
                // A null list throws inside the try, where the exception is caught and printed.
                for (String conversationId : conversations) {
                    Where where = new Where("conversationId = ? ", new ArrayList<String>());
                    where.second.add(conversationId + "");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("unreadCount", 0 + "");
                    imdb.update(map, where);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    imdb.close();
                }
            }
        }
        // Always true, even when the table could not be opened or an update failed.
        return true;
    }

    /**
     * Same paging as getConversations but on the conversation's own message table; a failed query
     * gives an empty list, not null.
     */
    @Override
    public List<Message> getMessages(String conversationBase, Message startMessage, int count, boolean order) {
        if (count == 0) {
            count = 100;
        }
        long createdAt = (startMessage != null ? startMessage.getCreateAt() : 0);
        return getMessagesByData(getDataByTable(getMessageDbName(conversationBase), order, createdAt, count));
    }

    /**
     * Writes the messages into the table for conversationBase inside one transaction and returns
     * true only when the loop finished without an exception.
     */
    @Override
    public boolean insertMessages(String conversationBase, List<Message> messages) {
        if (conversationBase == null || messages == null) {
            return false;
        }
        boolean result = false;
        IMDB imdb = null;
        synchronized (IMDB.lock_db) {
            try {
                imdb = new IMDB(getMessageDbName(conversationBase), true);
                // Called with the same table name before beginTransaction, so the table check runs
                // before any row is written.
                imdb.checkMesageTableExist(getMessageDbName(conversationBase));
                imdb.beginTransaction();
                for (Message message : messages) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("messageId", message.getMessageid() + "");
                    map.put("conversationId", message.getConversationId());
                    map.put("createdAt", message.getCreateAt() + "");
                    map.put("messageContent", message.getMessageContent());
                    map.put("senderId", message.getSenderId() + "");
                    map.put("tag", message.getTag() + "");
                    map.put("extension", message.getExtension());
                    // Each message becomes one row of strings; numeric fields are turned into text
                    // with + "" and parsed back by getMessagesByData.
                    imdb.insert(map, true);
                }
                // Reached only after every message has been inserted, so an exception in any row
                // skips both this call and result = true.
                imdb.setTransactionSuccessful();
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    // endTransaction runs on both the success and the failure path, before the
                    // handle is closed.
                    imdb.endTransaction();
                    imdb.close();
                }
            }
        }
        return result;
    }

    /**
     * Rewrites the given messages into the message table of conversationId, keeping every column
     * except extension, which is replaced by the fixed isRead JSON.
     */
    public boolean resetMessageUnRead(String conversationId, ArrayList<Message> messageList) {
        IMDB imdb = null;
        synchronized (IMDB.lock_db) {
            try {
                imdb = new IMDB(getMessageDbName(conversationId), true);
                imdb.checkMesageTableExist(getMessageDbName(conversationId));
                imdb.beginTransaction();
                for (Message message : messageList) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("messageId", message.getMessageid() + "");
                    map.put("conversationId", message.getConversationId());
                    map.put("createdAt", message.getCreateAt() + "");
                    map.put("messageContent", message.getMessageContent());
                    map.put("senderId", message.getSenderId() + "");
                    map.put("tag", message.getTag() + "");
                    // Any existing extension content of these messages is overwritten, not merged
                    // with the isRead flag.
                    map.put("extension", "{\"isRead\": 1}");
                    imdb.insert(map, true);
                }
                imdb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    imdb.endTransaction();
                    imdb.close();
                }
            }
        }
        // Always true; a failure inside the transaction is only printed.
        return true;
    }

    /**
     * Reads one user by openId and returns null when no row matches or any column fails to parse.
     */
    @SuppressWarnings("unused")
    @Override
    public UserInfo getUserInfo(String openid) {
        IMDB imdb = null;
        UserInfo.Builder builder = UserInfo.newBuilder();
        UserInfo member = null;
        synchronized (IMDB.lock_db) {
            try {
                imdb = new IMDB(DB_USER);
                ArrayList<HashMap<String, String>> datalist = null;
                Where where = new Where("openId = ? ", new ArrayList<String>());
                where.second.add(openid);
                datalist = imdb.findAll(where);
                if ((datalist != null) && (datalist.size() > 0)) {
                    HashMap<String, String> map = datalist.get(0);
                    if ((map != null) && (map.size() > 0)) {
                        builder.setAvatar(map.get("avatar"));
                        builder.setExtension(map.get("extension"));
                        builder.setNick(map.get("nick"));
                        // openId and lastupdate are stored as text and must parse as long,
                        // otherwise the whole lookup returns null.
                        builder.setOpenid(Long.parseLong(map.get("openId")));
                        builder.setLastUpdateTime(Long.parseLong(map.get("lastupdate")));
                        // Every user read back from the table is marked active, whatever was
                        // passed when it was written.
                        builder.setIsActive(true);
                        member = builder.build();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    imdb.close();
                }
            }
        }
        return member;
    }

    /**
     * Fetches all users whose openId is in the given list; ids with no row are simply missing from
     * the result, and a failure yields the list built so far.
     */
    @SuppressWarnings("unused")
    @Override
    public List<UserInfo> listUserInfos(ArrayList<Long> openids) {
        IMDB imdb = null;
        List<UserInfo> members = new ArrayList<UserInfo>();
        synchronized (IMDB.lock_db) {
            try {
                imdb = new IMDB(DB_USER);
                ArrayList<HashMap<String, String>> datalist = null;
                StringBuilder sb = new StringBuilder();
                int length = openids.size();
                // Joins the ids with commas, e.g. [5, 7] gives "5,7"; as Long values their text
                // holds only digits and a sign.
                for (int i = 0; i < length; i++) {
                    sb.append("" + openids.get(i));
                    if (i != length - 1) {
                        sb.append(",");
                    }
                }
                // The ids are written straight into the clause, so no bind-argument list is
                // passed.
                Where where = new Where("openId in (" + sb + ")", null);
                datalist = imdb.findAll(where);
                if ((datalist != null) && (datalist.size() > 0)) {
                    // One UserInfo per returned row, in the order findAll returns them rather than
                    // the order of openids.
                    for (int i = 0; i < datalist.size(); i++) {
                        UserInfo.Builder builder = UserInfo.newBuilder();
                        HashMap<String, String> map = datalist.get(i);
                        if ((map != null) && (map.size() > 0)) {
                            builder.setAvatar(map.get("avatar"));
                            builder.setExtension(map.get("extension"));
                            builder.setNick(map.get("nick"));
                            builder.setOpenid(Long.parseLong(map.get("openId")));
                            builder.setLastUpdateTime(Long.parseLong(map.get("lastupdate")));
                            builder.setIsActive(true);
                            members.add(builder.build());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    imdb.close();
                }
            }
        }
        return members;
    }

    /**
     * Writes the user as a full row through insert with true as second argument; false only for a
     * null member, true even if the write failed.
     */
    @Override
    public boolean updateUserInfo(UserInfo member) {
        if (member == null) {
            return false;
        }
        IMDB imdb = null;
        synchronized (IMDB.lock_db) {
            try {
                imdb = new IMDB(DB_USER);
                Where where = new Where("openId = ? ", new ArrayList<String>());
                where.second.add(member.getOpenid() + "");
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("avatar", member.getAvatar());
                map.put("extension", member.getExtension());
                map.put("nick", member.getNick());
                // openId is written both as a column value and as the key the stored row is later
                // found by in getUserInfo and listUserInfos.
                map.put("openId", member.getOpenid() + "");
                map.put("lastupdate", member.getLastUpdateTime() + "");
                imdb.insert(map, true);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    imdb.close();
                }
            }
        }
        return true;
    }

    /**
     * 根据表名查询数据.
     * 
     * @param order true：查询早于 updatetime 的数据，false：查询晚于 updatetime 的数据
     */
    private ArrayList<HashMap<String, String>> getDataByTable(String tableName, boolean order, long updatetime, int count) {
        IMDB imdb = null;
        ArrayList<HashMap<String, String>> datalist = null;
        synchronized (IMDB.lock_db) {
            try {
                Where where = null;
                // Builds "createdAt > ?" or, for order true, "createdAt < ?" with updatetime as
                // the bound value, e.g. true and 1000 gives "createdAt < ?" bound to "1000".
                String createdAt = " > ? ";
                if (order == true) {
                    createdAt = " < ? ";
                }
                createdAt = "createdAt" + createdAt;
                where = new Where(createdAt, new ArrayList<String>());
                where.second.add(updatetime + "");
                imdb = new IMDB(tableName);
                // Both directions sort newest first with rowid as tie-break, so with order false
                // and bound 1000 the page holds the newest count rows above 1000, not the ones
                // just after it.
                String sql = "createdAt desc, rowid desc";
                datalist = imdb.findAll(where, sql, count);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    imdb.close();
                }
            }
        }
        // Null when the table could not be opened or the query threw.
        return datalist;
    }

    /**
     * Turns raw conversation rows into protobuf objects; a null row list gives null, and a missing
     * or non-numeric column throws out of the loop because nothing here catches it.
     */
    private List<Conversation> getConversationsByData(ArrayList<HashMap<String, String>> datalist) {
        List<Conversation> conversations = null;
        if (datalist != null) {
            conversations = new ArrayList<Conversation>();
            for (HashMap<String, String> map : datalist) {
                Conversation.Builder builder = Conversation.newBuilder();
                builder.setConversaionId(map.get("conversationId"));
                int conversType = Integer.parseInt(map.get("conversationType"));
                if (conversType == 1) {
                    builder.setConversationType(Conversation.ConversationType.CHAT);
                } else if (conversType == 2) {
                    builder.setConversationType(Conversation.ConversationType.GROUP);
                } else {
                    builder.setConversationType(Conversation.ConversationType.UNKNOWN);
                }
                builder.setTitle(map.get("title"));
                builder.setIcon(map.get("icon"));
                builder.setCreatedAt(Long.parseLong(map.get("createdAt")));
                switch (Integer.parseInt(map.get("conversationStatus"))) {
                    case 0:
                        builder.setConversationStatus(ConversationStatus.NORMAL);
                        break;
                    case 1:
                        builder.setConversationStatus(ConversationStatus.QUIT);
                        break;
                    case 2:
                        builder.setConversationStatus(ConversationStatus.KICKOUT);
                        break;
                    case 3:
                        builder.setConversationStatus(ConversationStatus.HIDE);
                        break;
                }
                builder.setLatestMessage(getLatestMessage(map.get("latestmessagejson")));
                builder.setTotalMembers(Integer.parseInt(map.get("memberCount")));
                builder.setTag(Integer.parseInt(map.get("tag")));
                builder.setExtension(map.get("extension"));
                builder.setLastModifyTime(Long.parseLong(map.get("lastModifyTime")));
                builder.setUnreadMessageCount(Integer.parseInt(map.get("unreadCount")));
                builder.setTop(Integer.parseInt(map.get("top")));
                if (Boolean.parseBoolean(map.get("unReadAtMe"))) {
                    builder.setHasUnreadAtMeMessage(true);
                } else {
                    builder.setHasUnreadAtMeMessage(false);
                }
                conversations.add(builder.build());
            }

        }
        return conversations;
    }

    /**
     * Parses message rows the same way; a null row list gives an empty list, and a bad numeric
     * column throws to the caller.
     */
    private List<Message> getMessagesByData(ArrayList<HashMap<String, String>> datalist) {
        List<Message> messages = new ArrayList<Message>();
        if (datalist != null) {
            for (HashMap<String, String> map : datalist) {
                Message.Builder builder = Message.newBuilder();
                builder.setMessageid(Long.parseLong(map.get("messageId")));
                builder.setConversationId(map.get("conversationId"));
                builder.setCreateAt(Long.parseLong(map.get("createdAt")));
                builder.setMessageContent(map.get("messageContent"));
                builder.setSenderId(Long.parseLong(map.get("senderId")));
                builder.setTag(Integer.parseInt(map.get("tag")));
                builder.setExtension(map.get("extension"));
                messages.add(builder.build());
            }
        }
        return messages;
    }

    /**
     * Stores every conversation as one row inside a single transaction, with the latest message
     * flattened to JSON by messageToJson.
     */
    private void insertConversatonsList(List<Conversation> conversations) {
        IMDB imdb = null;
        synchronized (IMDB.lock_db) {
            try {
                imdb = new IMDB("conversation", true);
                imdb.beginTransaction();
                for (Conversation conversation : conversations) {
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("conversationId", conversation.getConversaionId());
                    // Enums are stored by their protobuf number, which getConversation and
                    // getConversationsByData map back through fixed number cases.
                    map.put("conversationType", conversation.getConversationType().getNumber() + "");
                    map.put("title", conversation.getTitle());
                    map.put("icon", conversation.getIcon());
                    map.put("createdAt", conversation.getCreatedAt() + "");
                    map.put("conversationStatus", conversation.getConversationStatus().getNumber() + "");
                    String msg = messageToJson(conversation.getLatestMessage());
                    map.put("latestmessagejson", msg);
                    map.put("memberCount", conversation.getTotalMembers() + "");
                    map.put("tag", conversation.getTag() + "");
                    map.put("extension", conversation.getExtension());
                    map.put("lastModifyTime", conversation.getLastModifyTime() + "");
                    map.put("unreadCount", conversation.getUnreadMessageCount() + "");
                    map.put("top", conversation.getTop() + "");
                    // Written as "true" or "false" so that Boolean.parseBoolean restores it on
                    // read.
                    map.put("unReadAtMe", conversation.getHasUnreadAtMeMessage() + "");
                    imdb.insert(map, true);
                }
                imdb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    imdb.endTransaction();
                    imdb.close();
                }
            }
        }
    }

    /**
     * Rewrites the whole row for one conversation from its current fields, but takes the extension
     * column from the extension argument instead of the conversation.
     */
    @Override
    public void updateConversationState(Conversation conversation, String extension) {
        IMDB imdb = null;
        synchronized (IMDB.lock_db) {
            try {
                imdb = new IMDB("conversation", true);
                imdb.beginTransaction();
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("conversationId", conversation.getConversaionId());
                map.put("conversationType", conversation.getConversationType().getNumber() + "");
                map.put("title", conversation.getTitle());
                map.put("icon", conversation.getIcon());
                map.put("createdAt", conversation.getCreatedAt() + "");
                map.put("conversationStatus", conversation.getConversationStatus().getNumber() + "");
                String msg = messageToJson(conversation.getLatestMessage());
                map.put("latestmessagejson", msg);
                map.put("memberCount", conversation.getTotalMembers() + "");
                map.put("tag", conversation.getTag() + "");
                // The given extension replaces the stored one even when it is null or empty.
                map.put("extension", extension);
                map.put("lastModifyTime", conversation.getLastModifyTime() + "");
                map.put("unreadCount", conversation.getUnreadMessageCount() + "");
                map.put("top", conversation.getTop() + "");
                map.put("unReadAtMe", conversation.getHasUnreadAtMeMessage() + "");
                imdb.insert(map, true);
                imdb.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    imdb.endTransaction();
                    imdb.close();
                }
            }
        }
    }

    /**
     * Flattens a message into a JSON object whose values are all strings, e.g. senderId 42 is
     * stored as "42"; a null message gives "".
     */
    private String messageToJson(Message message) {
        String str = "";
        if (message != null) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("messageId", message.getMessageid() + "");
            map.put("conversationId", message.getConversationId());
            map.put("createdAt", message.getCreateAt() + "");
            map.put("messageContent", message.getMessageContent());
            map.put("senderId", message.getSenderId() + "");
            map.put("tag", message.getTag() + "");
            map.put("extension", message.getExtension());
            JSONObject json = new JSONObject(map);
            str = json.toString();
        }
        return str;
    }

    /**
     * Rebuilds a message from the JSON written by messageToJson and returns null if the text is
     * not valid JSON or any numeric field fails to parse.
     */
    private Message getLatestMessage(String json) {
        Message message = null;
        try {
            // A null or empty string makes the JSONObject constructor throw, so a conversation
            // stored without a latest message reads back as null here.
            JSONObject jsonObj = new JSONObject(json);
            message = null;
            Message.Builder builder = Message.newBuilder();
            // optString returns "" for a missing key, and Long.parseLong("") throws, so a JSON
            // without messageId lands in the catch.
            builder.setMessageid(Long.parseLong(jsonObj.optString("messageId")));
            builder.setConversationId(jsonObj.optString("conversationId"));
            builder.setCreateAt(Long.parseLong(jsonObj.optString("createdAt")));
            builder.setMessageContent(jsonObj.optString("messageContent"));
            builder.setSenderId(Long.parseLong(jsonObj.optString("senderId")));
            builder.setTag(Integer.parseInt(jsonObj.optString("tag")));
            builder.setExtension(jsonObj.optString("extension"));
            message = builder.build();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Deletes all conversations whose id is in the list; always returns true, even if the delete
     * failed.
     */
    @Override
    public boolean removeConversations(List<String> conversationIds) {
        IMDB imdb = null;
        synchronized (IMDB.lock_db) {
            try {
                imdb = new IMDB(DB_CONVERSATION);
                Where where = null;
                StringBuilder sb = new StringBuilder();
                ArrayList<String> args = new ArrayList<String>();
                int length = conversationIds.size();
                for (int i = 0; i < length; i++) {
                    // ids are bound as arguments instead of being written into the SQL
                    sb.append("?");
                    args.add(conversationIds.get(i) + "");
                    if (i != length - 1) {
                        sb.append(",");
                    }
                }
                // For ids ["a", "b"] the clause becomes "conversationId in (?,?)" with args ["a",
                // "b"].
                String sql = "conversationId in (" + sb.toString() + ")";
                where = new Where(sql, args);
                imdb.delete(where);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    imdb.close();
                }
            }
        }
        return true;
    }

    /**
     * Deletes the listed message ids from the message table of conversationBase; always returns
     * true.
     */
    @Override
    public boolean removeMessages(String conversationBase, List<String> messages) {
        IMDB imdb = null;
        synchronized (IMDB.lock_db) {
            try {
                imdb = new IMDB(getMessageDbName(conversationBase));
                Where where = null;
                StringBuilder sb = new StringBuilder();
                ArrayList<String> args = new ArrayList<String>();
                int length = messages.size();
                for (int i = 0; i < length; i++) {
                    // ids are bound as arguments instead of being written into the SQL
                    sb.append("?");
                    args.add("" + messages.get(i));
                    if (i != length - 1) {
                        sb.append(",");
                    }
                }
                String sql = "messageId in (" + sb + ")";
                where = new Where(sql, args);
                imdb.delete(where);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    imdb.close();
                }
            }
        }
        return true;
    }

    /**
     * Merges two message lists without duplicate ids and sorts the result by createAt ascending;
     * if either list is null the result is empty.
     */
    public List<Message> getMergeMessages(List<Message> firstList, List<Message> secondList) {
        List<Message> messages = new ArrayList<Message>();
        if (firstList != null && secondList != null) {
            messages.addAll(firstList);
            for (int i = 0; i < secondList.size(); i++) {
                // On a duplicate id the copy from firstList is kept and the one from secondList is
                // dropped.
                if (!isHaveMessage(messages, secondList.get(i).getMessageid())) {
                    messages.add(secondList.get(i));
                }
            }
        }
        // Collections.sort is stable, so messages with equal createAt keep their merge order; e.g.
        // first [id1@10, id2@30] and second [id2@30, id3@20] give [id1@10, id3@20, id2@30].
        Collections.sort(messages, new Comparator<Message>() {
            @Override
            public int compare(Message m1, Message m2) {
                if (m1.getCreateAt() > m2.getCreateAt()) {
                    return 1;
                } else if (m1.getCreateAt() < m2.getCreateAt()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
        return messages;
    }

    /**
     * Linear search for a message with the given id; a null list counts as not containing it.
     */
    private boolean isHaveMessage(List<Message> messageList, long messageId) {
        boolean ret = false;
        if (messageList != null) {
            for (int i = 0; i < messageList.size(); i++) {
                if (messageList.get(i).getMessageid() == messageId) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public int getUnreadMessages(String conversationId) {
        return 0;
    }

    @Override
    public int getAllUnreadMessages() {
        return 0;
    }

    /**
     * 清除所有数据.
     */
    @Override
    public void clearData() {
        // Each table is cleared in its own try block, so a failure on the conversation table still
        // lets the user table be cleared.
        IMDB imdb = null;
        synchronized (IMDB.lock_db) {
            try {
                imdb = new IMDB(DB_CONVERSATION);
                // "1=1" matches every row; the per-conversation message tables are not touched
                // here.
                imdb.delete(new Where("1=1", null));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    imdb.close();
                }
            }

            // Reset so that if opening the user table throws, the finally block below does not
            // close the conversation handle a second time.
            imdb = null;
            try {
                imdb = new IMDB(DB_USER);
                imdb.delete(new Where("1=1", null));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (imdb != null) {
                    imdb.close();
                }
            }
        }
    }
}
