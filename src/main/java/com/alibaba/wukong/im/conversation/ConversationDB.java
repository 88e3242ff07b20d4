/*
 * Persists conversations in the tbconversation table and each conversation's latest message in
 * tblastmsg, through the DBManager singleton and the database named by the injected IMContext.
 * Writes return 0 when the database is not ready, and most of them also return 0 when the context
 * is read-only; the delete methods and clearMembers skip that read-only check. Single-row writes
 * build their columns with conversationToValues, while bulkMerge fills one reusable entity through
 * copyToEntity. Rows are read back with fromCursor, which reads columns by position.
 * getConversations joins the two tables in memory: fillLastMessages attaches stored last messages
 * and, once per user, back-fills missing ones from the message store.
 */
package com.alibaba.wukong.im.conversation;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.bee.DBManager;
import com.alibaba.bee.DatabaseUtils;
import com.alibaba.bee.SQLiteStatement;
import com.alibaba.wukong.idl.im.models.MemberRoleModel;
import com.alibaba.wukong.idl.im.models.OpenIdExModel;
import com.alibaba.wukong.im.CachedConversation;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.ConversationEntity;
import com.alibaba.wukong.im.IMContext;
import com.alibaba.wukong.im.LastMessageEntity;
import com.alibaba.wukong.im.Message;
import com.alibaba.wukong.im.MessageImpl;
import com.alibaba.wukong.im.base.IMService;
import com.alibaba.wukong.im.message.MessageDs;
import com.alibaba.wukong.im.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The database for conversations.
 */
@Singleton
public class ConversationDB {
    /**
     * The context.
     */
    @Inject
    protected IMContext mIMContext;

    /**
     * Inserts a conversation into tbconversation table, if there is a conversation with same id, the new conversation would throw
     * away directly.
     *
     * @param conversation The conversation.
     *
     * @return The rowId, or 0 if nothing was inserted.
     */
    public long insertConversation(CachedConversation conversation) {
        // Read-only mode and null input return 0, the same value as an insert that wrote nothing.
        if (mIMContext.isReadOnly() || (conversation == null)) {
            return 0;
        }

        if (!mIMContext.isDbReady()) {
            return 0;
        }

        long ret = 0;

        // conversationToValues never writes the members column, so a new row starts with no stored
        // members until updateMembers runs.
        ContentValues values = conversationToValues(conversation);

        if (values != null) {
            // CONFLICT_IGNORE keeps any existing row when the insert would break a table
            // constraint, so the stored conversation is not overwritten.
            ret = DBManager.getInstance().insertWithOnConflict(mIMContext.getDbName(), ConversationEntity.class, "tbconversation", values, SQLiteDatabase.CONFLICT_IGNORE);
        }

        return ret;
    }

    /**
     * Updates a conversation in tbconversation table.
     *
     * @param conversation The conversation.
     *
     * @return The number of rows affected.
     */
    public int updateConversation(CachedConversation conversation) {
        if (mIMContext.isReadOnly() || conversation == null) {
            return 0;
        }

        if (!mIMContext.isDbReady()) {
            return 0;
        }

        int ret = 0;
        ContentValues values = conversationToValues(conversation);

        if (values != null) {
            // Rewrites every column from conversationToValues for the row matching the
            // conversation's own cid. With CONFLICT_IGNORE, an update that would break a
            // constraint is skipped and affects no rows. The members column is left as it was.
            ret = DBManager.getInstance().updateWithOnConflict(mIMContext.getDbName(), ConversationEntity.class, "tbconversation", values, "cid=?", new String[]{conversation.cid},
                    SQLiteDatabase.CONFLICT_IGNORE);
        }

        return ret;
    }

    /**
     * Updates a conversation's fields by conversation ID.
     *
     * @param conversationId The conversation ID.
     * @param values         The fields to update.
     * @return The number of rows affected.
     */
    public int updateConversationById(String conversationId, ContentValues values) {
        // An empty values set is rejected up front because there is nothing to write, as is a
        // missing id.
        if (mIMContext.isReadOnly() || TextUtils.isEmpty(conversationId) || values == null || values.size() == 0) {
            return 0;
        }
        if (!mIMContext.isDbReady()) {
            return 0;
        }

        return DBManager.getInstance().update(mIMContext.getDbName(), ConversationEntity.class, "tbconversation", values, "cid=?", new String[]{conversationId});
    }

    /**
     * Applies the same column values to every listed conversation with one UPDATE whose where
     * clause is an IN list built by buildInClause.
     */
    public int updateConversationsByIds(List<String> conversationIds, ContentValues values) {
        if (mIMContext.isReadOnly() || conversationIds == null || conversationIds.isEmpty() || values == null || values.size() == 0) {
            return 0;
        }
        if (!mIMContext.isDbReady()) {
            return 0;
        }

        int ret = 0;
        StringBuilder where = new StringBuilder();
        // buildInClause fills where and returns the matching bind arguments. For ids [a, "", b] it
        // gives "cid IN (?,?)" with args [a, b].
        String[] args = buildInClause(conversationIds, where);

        ret = DBManager.getInstance().update(mIMContext.getDbName(), ConversationEntity.class, "tbconversation",
                values, where.toString(), args);

        return ret;
    }

    public int updateAllConversations(ContentValues values) {
        if (mIMContext.isReadOnly() || values == null || values.size() == 0) {
            return 0;
        }
        if (!mIMContext.isDbReady()) {
            return 0;
        }

        // A null where clause and null arguments make the update apply to every row in
        // tbconversation.
        return DBManager.getInstance().update(mIMContext.getDbName(), ConversationEntity.class, "tbconversation", values, null, null);
    }

    /**
     * Requires a non-empty list. The first element is bound to the first placeholder without
     * checking, while later null or empty ids get neither a placeholder nor an argument. This
     * keeps the number of placeholders and arguments equal.
     */
    private String[] buildInClause(List<String> conversationIds, StringBuilder where) {

        int size = conversationIds.size();
        String[] args = new String[size];

        where.append("cid").append(" IN (");
        where.append("?");
        args[0] = conversationIds.get(0);
        int count = 1;
        for (int i = 1; i < size; i++) {
            String conversationId = conversationIds.get(i);
            if (!TextUtils.isEmpty(conversationId)) {
                args[count++] = conversationId;
                where.append(",");
                where.append("?");
            }
        }
        where.append(")");

        // The array was sized for every id, so it is trimmed to the count actually bound. For
        // example, size 3 with one skipped id gives count 2.
        return Arrays.copyOf(args, count);
    }

    /**
     * Writes each non-null conversation inside one transaction, using a single statement from
     * DatabaseUtils.getReplaceStatement that is compiled once and reused for every row. Returns
     * how many statements were executed.
     */
    public int bulkMerge(List<CachedConversation> conversations) {
        if (mIMContext.isReadOnly() || conversations == null || conversations.isEmpty()) {
            return 0;
        }
        if (!mIMContext.isDbReady()) {
            return 0;
        }

        int count = 0;
        String dbName = mIMContext.getDbName();

        SQLiteStatement statement = null;
        try {
            DBManager.getInstance().beginTransaction(dbName);
            statement = DBManager.getInstance().compileStatement(dbName, ConversationEntity.class, DatabaseUtils.getReplaceStatement(ConversationEntity.class, "tbconversation"));
            // One entity serves the whole batch. copyToEntity overwrites its fields, bindArgs
            // binds them, and then clearBindings and entity.clear reset both so no value carries
            // over to the next conversation.
            ConversationEntity entity = new ConversationEntity();
            Iterator<CachedConversation> iterator = conversations.iterator();
            while (iterator.hasNext()) {
                CachedConversation conversation = iterator.next();
                if (conversation == null) {
                    continue;
                }
                copyToEntity(conversation, entity);
                entity.bindArgs(statement);
                statement.execute();
                statement.clearBindings();
                entity.clear();
                count++;
            }
            // Reached only when no row threw. On an exception the error is just logged, this call
            // is skipped, and count still holds the rows executed before the failure.
            DBManager.getInstance().setTransactionSuccessful(dbName);
        } catch (Exception e) {
            Log.e("ConversationDB", "bulkMerge error " + e.getMessage());
        } finally {
            if (statement != null) {
                statement.close();
            }
            // Runs in finally, so the transaction begun above is always ended, and the statement
            // is closed before that.
            DBManager.getInstance().endTransaction(dbName);
        }

        return count;
    }

    /**
     * Removes a conversation from tbconversation table.
     *
     * @param conversationId The conversation ID.
     *
     * @return The number of rows affected.
     */
    public int deleteConversation(String conversationId) {
        // Unlike insertConversation and the update methods, this delete does not check read-only
        // mode.
        if (TextUtils.isEmpty(conversationId)) {
            return 0;
        }
        if (!mIMContext.isDbReady()) {
            return 0;
        }

        int ret = DBManager.getInstance().delete(mIMContext.getDbName(), ConversationEntity.class, "tbconversation", "cid=?",
                new String[]{ conversationId });
        // The last-message row and the member list are cleaned up only when a conversation row was
        // actually deleted.
        if (ret > 0) {
            deleteLastMessage(conversationId);
            clearMembers(conversationId);
        }

        return ret;
    }

    /**
     * Writes the tblastmsg row for each conversation that has both an id and a latest message, all
     * within one transaction. Returns how many replace calls reported a positive result. There is
     * no catch, so an exception leaves the method after endTransaction runs without
     * setTransactionSuccessful.
     */
    public int saveLastMessages(List<CachedConversation> conversations) {
        if (mIMContext.isReadOnly()) {
            return 0;
        }
        if (conversations == null || conversations.isEmpty()) {
            return 0;
        }
        if (!mIMContext.isDbReady()) {
            return 0;
        }

        String dbName = mIMContext.getDbName();
        int count = 0;

        try {
            DBManager.getInstance().beginTransaction(dbName);
            // One ContentValues is reused and cleared for each conversation so columns from the
            // previous message cannot leak into the next row.
            ContentValues values = new ContentValues();
            for (Conversation conversation : conversations) {
                if (conversation == null) {
                    continue;
                }

                String conversationId = conversation.conversationId();
                Message message = conversation.latestMessage();
                if (TextUtils.isEmpty(conversationId) || message == null) {
                    continue;
                }

                values.clear();
                // Every latest message must be a MessageImpl, or this cast throws and ends the
                // whole batch.
                MessageDs.putLastMessageValues(conversationId, (MessageImpl) message, values);

                if (DBManager.getInstance().replace(dbName, LastMessageEntity.class, "tblastmsg", values) > 0) {
                    count++;
                }
            }
            DBManager.getInstance().setTransactionSuccessful(dbName);
        } finally {
            DBManager.getInstance().endTransaction(dbName);
        }

        return count;
    }

    /**
     * Insert a last message into tblastmsg.
     *
     * @param conversationId The conversation ID.
     * @param message        The last message.
     * @return The row ID of the inserted row, or 0 if nothing was inserted.
     */
    public long insertLastMessage(String conversationId, Message message) {
        // Used by fillLastMessages to store back-filled messages for conversations that had no
        // tblastmsg row.
        if (mIMContext.isReadOnly() || TextUtils.isEmpty(conversationId) || message == null) {
            return 0;
        }

        if (!mIMContext.isDbReady()) {
            return 0;
        }

        long ret = 0;

        // A null result from MessageDs.toLastMessageValues leaves ret at 0 and writes nothing.
        ContentValues values = MessageDs.toLastMessageValues(conversationId, (MessageImpl) message);

        if (values != null) {
            ret = DBManager.getInstance().insert(mIMContext.getDbName(), LastMessageEntity.class, "tblastmsg", values);
        }

        return ret;
    }

    /**
     * Replace the last message of a conversation in tblastmsg.
     *
     * @param conversationId The conversation ID.
     * @param message        The last message.
     * @return The row ID of the replaced row, or 0 if nothing was written.
     */
    public long replaceLastMessage(String conversationId, Message message) {
        if (mIMContext.isReadOnly() || TextUtils.isEmpty(conversationId) || message == null) {
            return 0;
        }

        if (!mIMContext.isDbReady()) {
            return 0;
        }

        long ret = 0;

        ContentValues values = MessageDs.toLastMessageValues(conversationId, (MessageImpl) message);

        if (values != null) {
            // Same preparation as insertLastMessage, but the row is written with DBManager.replace
            // instead of insert.
            ret = DBManager.getInstance().replace(mIMContext.getDbName(), LastMessageEntity.class, "tblastmsg", values);
        }

        return ret;
    }

    /**
     * Removes a last message in tblastmsg.
     *
     * @param conversationId The conversation ID.
     *
     * @return Return the number of rows affected.
     */
    public long deleteLastMessage(String conversationId) {
        // Like deleteConversation, this does not check read-only mode.
        if (TextUtils.isEmpty(conversationId)) {
            return 0;
        }
        if (!mIMContext.isDbReady()) {
            return 0;
        }

        return DBManager.getInstance().delete(mIMContext.getDbName(), LastMessageEntity.class, "tblastmsg", "cid=?",
                new String[]{ conversationId });
    }

    /**
     * Get all conversations including the last message.
     *
     * @return The conversation list.
     */
    public List<CachedConversation> getConversations() {
        // Stays null, not an empty list, when the database is not ready or the query gives no
        // cursor, so callers must handle null.
        List<CachedConversation> conversations = null;

        if (mIMContext.isDbReady()) {
            String dbName = mIMContext.getDbName();
            Cursor cursor = DBManager.getInstance().query(dbName, ConversationEntity.class, "tbconversation", DatabaseUtils.getColumnNames(ConversationEntity.class), null, null, null,
                    null);

            if (cursor != null) {
                int count = cursor.getCount();
                conversations = new ArrayList<CachedConversation>(count);

                Log.v("ConversationDB", "conv count " + count);

                try {
                    // Keyed by conversation id so fillLastMessages can match tblastmsg rows
                    // without a nested search. If two rows share an id, both stay in the list but
                    // only the later one is in the map and gets a last message.
                    Map<String, CachedConversation> conversationMap = new HashMap<String, CachedConversation>(count);
                    while (cursor.moveToNext()) {
                        CachedConversation conv = ConversationDB.fromCursor(cursor);

                        if (conv != null) {
                            conversations.add(conv);
                            conversationMap.put(conv.conversationId(), conv);
                        }
                    }

                    // Called while the conversation cursor is still open, before the finally block
                    // closes it.
                    fillLastMessages(dbName, conversationMap);
                } finally {
                    // important to close the cursor!
                    cursor.close();
                }
            }
        }

        return conversations;
    }

    /**
     * Mutates the map it is given. Each conversation matched to a tblastmsg row is removed, so
     * afterwards the map holds only conversations with no stored last message, and those are the
     * ones the back-fill visits.
     */
    private void fillLastMessages(String dbName, Map<String, CachedConversation> conversationMap) {
        if (!mIMContext.isDbReady() || conversationMap == null || conversationMap.isEmpty()) {
            return;
        }

        Cursor cursor = null;

        try {
            cursor = DBManager.getInstance().query(dbName, LastMessageEntity.class, "tblastmsg", DatabaseUtils.getColumnNames(LastMessageEntity.class), null, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 1 of the last-message row is taken as the conversation id. This
                    // depends on the column order returned by DatabaseUtils.getColumnNames.
                    String convId = cursor.getString(1);
                    // Uses remove rather than get, so a second row for the same cid finds nothing
                    // and the first row read wins.
                    CachedConversation conv = conversationMap.remove(convId);

                    if (conv != null) {
                        conv.lastMessage = MessageDs.lastMessageFromCursor(cursor, conv);
                    }
                }

                // conversations left in the map have no stored last message; fill them once per user
                String key = "FILL_LAST_MESSAGE" + mIMContext.getUid();
                // The preference key includes the user id, so the back-fill below runs at most
                // once per user. When the flag is already set, the return still passes through the
                // finally block that closes the cursor.
                boolean fillLastMessageFlag = IMService.getInstance().getPrefsTools().getBoolean(key, false);
                if (fillLastMessageFlag) {
                    return;
                }

                try {
                    for (Map.Entry<String, CachedConversation> entry : conversationMap.entrySet()) {
                        CachedConversation conv = entry.getValue();
                        if (conv == null) {
                            continue;
                        }

                        // Asks the message store for the newest message of each conversation that
                        // had no stored one. Conversations with no message at all are left without
                        // a last message.
                        MessageImpl message = IMService.getInstance().getMessageDs().queryLatestMessage(conv.cid, conv);
                        if (message == null) {
                            continue;
                        }

                        conv.lastMessage = message;

                        // Persists the found message so the next load finds it in tblastmsg and
                        // skips this query.
                        insertLastMessage(conv.cid, message);
                    }
                } catch (Exception e) {
                    // One failure ends the back-fill for the remaining conversations, but the flag
                    // below is still set, so the back-fill is not tried again for this user.
                    Log.e("ConversationDB", "insert last message error " + e.getMessage());
                }

                IMService.getInstance().getPrefsTools().setBoolean(key, true);
            }
        } finally {
            // important to close the cursor!
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Get the conversation with last message by conversation ID.
     *
     * @param conversationId The conversation ID.
     *
     * @return The conversation or null if not exists.
     */
    public CachedConversation getConversation(String conversationId) {
        CachedConversation conversation = null;

        if (TextUtils.isEmpty(conversationId) || !mIMContext.isDbReady()) {
            return null;
        }

        // Only the first matching row is used, and the loop below breaks after reading one
        // conversation.
        Cursor cursor = DBManager.getInstance().query(mIMContext.getDbName(), ConversationEntity.class, "tbconversation", DatabaseUtils.getColumnNames(ConversationEntity.class),
                "cid=?", new String[] { conversationId }, null, "0, 1");

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // fromCursor returns non-null for an open cursor. Its last message is then
                    // loaded with a second query on tblastmsg.
                    conversation = ConversationDB.fromCursor(cursor);

                    // load last message
                    conversation.lastMessage = getLastMessage(conversation.cid, conversation);

                    break;
                }
            } finally {
                // important to close the cursor!
                cursor.close();
            }
        }

        return conversation;
    }

    /**
     * Get conversation's last message by conversation ID.
     *
     * @param conversationId The conversation ID.
     *
     * @return The last message or null if not exists.
     */
    protected MessageImpl getLastMessage(String conversationId, CachedConversation conversation) {
        MessageImpl message = null;

        if (TextUtils.isEmpty(conversationId)
                || !mIMContext.isDbReady()) {

            return null;
        }

        // Returns null when tblastmsg has no row for this id. The conversation is passed along
        // with the row to MessageDs.lastMessageFromCursor.
        Cursor cursor = DBManager.getInstance().query(mIMContext.getDbName(), LastMessageEntity.class, "tblastmsg", DatabaseUtils.getColumnNames(LastMessageEntity.class),
                "cid=?", new String[]{conversationId}, null, "0, 1");

        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    message = MessageDs.lastMessageFromCursor(cursor, conversation);

                    break;
                }
            } finally {
                // important to close the cursor!
                cursor.close();
            }
        }

        return message;
    }

    /**
     * Stores the members as a JSON array string in the members column. An empty list returns 0 and
     * leaves the stored members unchanged, so clearing them goes through clearMembers instead.
     */
    public int updateMembers(String conversationId, List<MemberRoleModel> members) {
        if (mIMContext.isReadOnly() || TextUtils.isEmpty(conversationId) || members == null || members.isEmpty()) {
            return 0;
        }

        if (!mIMContext.isDbReady()) {
            return 0;
        }

        ContentValues values = new ContentValues();
        // For example, two members with openIds 7 and 9 and roles 1 and 2 are stored as
        // [{"openId":7,"role":1},{"openId":9,"role":2}]. Members without openIdEx are dropped.
        values.put("members", membersToJson(members));

        return DBManager.getInstance().updateWithOnConflict(mIMContext.getDbName(), ConversationEntity.class, "tbconversation", values, "cid=?",
                new String[]{ conversationId }, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int clearMembers(String conversationId) {
        if (TextUtils.isEmpty(conversationId)) {
            return 0;
        }

        if (!mIMContext.isDbReady()) {
            return 0;
        }

        ContentValues values = new ContentValues();
        // The empty string is read back by jsonToMembers as null members, not as an empty list.
        values.put("members", "");

        return DBManager.getInstance().update(mIMContext.getDbName(), ConversationEntity.class, "tbconversation", values, "cid=?", new String[]{ conversationId });
    }

    /**
     * Returns null only for a null list. An empty list, or one whose entries all lack openIdEx,
     * gives "[]".
     */
    private static String membersToJson(List<MemberRoleModel> members) {
        if (members == null) {
            return null;
        }

        JSONArray arr = new JSONArray();
        for (MemberRoleModel member : members) {
            if (member == null || member.openIdEx == null) {
                continue;
            }

            try {
                JSONObject obj = new JSONObject();
                obj.put("openId", member.openIdEx.openId);
                obj.put("role", member.role);
                arr.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return arr.toString();
    }

    /**
     * Returns null for a null or empty string, and a list otherwise. If the JSON is malformed, the
     * list holds only the members parsed before the error and may be empty.
     */
    private static List<MemberRoleModel> jsonToMembers(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        List<MemberRoleModel> members = new ArrayList<MemberRoleModel>();

        try {
            JSONArray arr = new JSONArray(json);
            int len = arr.length();
            for (int i = 0; i < len; i++) {
                JSONObject obj = arr.optJSONObject(i);

                MemberRoleModel member = new MemberRoleModel();
                OpenIdExModel openId = new OpenIdExModel();
                // Missing keys fall back to 0 through optLong and optInt instead of throwing.
                openId.openId = obj.optLong("openId");
                member.openIdEx = openId;
                member.role = obj.optInt("role");

                members.add(member);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return members;
    }

    /**
     * Create conversation ContentValues.
     *
     * @param conv The conversation.
     * @return Conversation ContentValues.
     */
    private static ContentValues conversationToValues(CachedConversation conv) {
        // Returns null only for a null conversation, and callers treat null as nothing to write.
        if (conv == null) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("cid", conv.cid);
        values.put("tag", conv.mTag);
        values.put("type", conv.type);
        values.put("title", conv.title);
        // lastMid is taken from the in-memory last message, or 0 when there is none. The message
        // itself is loaded from tblastmsg, not rebuilt from this id.
        values.put("lastMid", conv.lastMessage == null ? 0L : conv.lastMessage.messageId());
        values.put("icon", conv.icon);
        values.put("unreadCount", conv.mUnreadCount);
        values.put("draftContent", conv.draftContent);
        // conv.status must be non-null because its value field is read directly. The same holds in
        // copyToEntity.
        values.put("status", conv.status.value);
        values.put("memberCount", conv.memberCount);
        // Extension maps are stored as JSON strings through Utils.toJson, and fromCursor decodes
        // them with Utils.fromJson.
        values.put("ext", Utils.toJson(conv.mExtension));
        values.put("memberExt", Utils.toJson(conv.mPrivateExtension));
        values.put("createAt", conv.createAt);
        // Booleans are stored as 1 or 0, and fromCursor treats only 1 as true.
        values.put("isNotification", conv.isNotification ? 1 : 0);
        values.put("atStatus", conv.atStatus ? 1 : 0);
        values.put("desc", Utils.toJson(conv.mLocalExtras));
        values.put("top", conv.top);
        values.put("lastModify", conv.mLastModify);
        values.put("notificationSound", conv.notificationSound);
        values.put("authority", conv.authority);

        return values;
    }


    /**
     * Mirrors conversationToValues field for field, but fills the entity that bulkMerge binds to
     * its compiled statement. A column added to one of these two methods must be added to the
     * other as well, or single and batched writes will store different columns.
     */
    private static void copyToEntity(CachedConversation conv, ConversationEntity entity) {
        if (conv == null) {
            return;
        }
        entity.cid = conv.cid;
        entity.tag = conv.mTag;
        entity.type = conv.type;
        entity.title = conv.title;
        entity.lastMid = conv.lastMessage == null ? 0L : conv.lastMessage.messageId();
        entity.icon = conv.icon;
        entity.unreadCount = conv.mUnreadCount;
        entity.draftContent = conv.draftContent;
        entity.status = conv.status.value;
        entity.memberCount = conv.memberCount;
        entity.ext = Utils.toJson(conv.mExtension);
        entity.memberExt = Utils.toJson(conv.mPrivateExtension);
        entity.createAt = conv.createAt;
        entity.isNotification = conv.isNotification ? 1 : 0;
        entity.atStatus = conv.atStatus ? 1 : 0;
        entity.desc = Utils.toJson(conv.mLocalExtras);
        entity.top = conv.top;
        entity.lastModify = conv.mLastModify;
        entity.notificationSound = conv.notificationSound;
        entity.authority = conv.authority;
    }


    /**
     * Create conversation from the database row.
     */
    private static CachedConversation fromCursor(Cursor cursor) {
        // Returns null only for a null cursor. Columns are read by index, so this depends on the
        // column order that the queries request through
        // DatabaseUtils.getColumnNames(ConversationEntity.class). Indexes 0 and 5 are not read.
        if (cursor == null) {
            return null;
        }

        CachedConversation conv = new CachedConversation();
        conv.cid = cursor.getString(1);
        conv.mTag = cursor.getLong(2);
        conv.type = cursor.getInt(3);
        conv.title = cursor.getString(4);
        conv.icon = cursor.getString(6);
        conv.mUnreadCount = cursor.getInt(7);
        conv.draftContent = cursor.getString(8);
        // Maps the stored int back through ConversationStatus.fromValue, the reverse of
        // status.value as written by conversationToValues.
        conv.status = Conversation.ConversationStatus.fromValue(cursor.getInt(9));
        conv.memberCount = cursor.getInt(10);
        conv.mExtension = Utils.fromJson(cursor.getString(11));
        conv.mPrivateExtension = Utils.fromJson(cursor.getString(12));
        conv.createAt = cursor.getLong(13);
        conv.isNotification = (cursor.getInt(14) == 1);
        conv.atStatus = (cursor.getInt(15) == 1);

        conv.mLocalExtras = Utils.fromJson(cursor.getString(16));
        conv.top = cursor.getLong(17);
        conv.mLastModify = cursor.getLong(18);
        conv.notificationSound = cursor.getString(19);
        conv.authority = cursor.getInt(20);
        // A null or empty members column gives null members rather than an empty list.
        conv.members = jsonToMembers(cursor.getString(21));

        return conv;
    }
}
