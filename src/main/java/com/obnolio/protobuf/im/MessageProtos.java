/*
 * Defines two immutable message types and their builders for the protocol buffers lite runtime:
 * Message holds an id, a conversation id, a createAt value, a tag, an extension, content, a list
 * of ids, a sender id and a conversation tag, and MessageNotification holds two lists of Message
 * values. Data enters through a Builder's setters or through mergeFrom(CodedInputStream), which
 * maps each wire tag onto those same setters, and leaves through writeTo, which writes each set
 * field in field-number order. Each Builder owns one mutable result object that its setters write
 * into directly. buildPartial hands that object out, freezes its lists and drops the builder's
 * reference, so each builder yields one message. A Message is complete only when its messageid is
 * set, and a MessageNotification is complete only when every nested message is.
 */
package com.obnolio.protobuf.im;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves only as a container for the nested message classes and is never instantiated.
 */
public final class MessageProtos {

	private MessageProtos() {
	}

	public static void registerAllExtensions(
			com.google.protobuf.ExtensionRegistryLite registry) {
	}

	public static void internalForceInit() {
	}

	public static final class Message extends GeneratedMessageLite {
		/**
		 * Shared empty instance with every has-flag false. Builder.mergeFrom compares against it
		 * by identity to skip merging, and the string clear methods take their default values from
		 * it.
		 */
		private static final Message defaultInstance = new Message();

		public static Message getDefaultInstance() {
			return defaultInstance;
		}

		public Message getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final int MESSAGEID_FIELD_NUMBER = 1;
		/**
		 * Each has-flag records whether its field was set, apart from the value. A set zero is
		 * still written and merged, while an unset field is skipped by writeTo, getSerializedSize
		 * and mergeFrom.
		 */
		private boolean hasMessageid;
		private long messageid_ = 0L;

		public boolean hasMessageid() {
			return hasMessageid;
		}

		public long getMessageid() {
			return messageid_;
		}

		public static final int CONVERSATIONID_FIELD_NUMBER = 2;
		private boolean hasConversationId;
		private String conversationId_ = "";

		public boolean hasConversationId() {
			return hasConversationId;
		}

		public String getConversationId() {
			return conversationId_;
		}

		public static final int CREATEAT_FIELD_NUMBER = 3;
		private boolean hasCreateAt;
		private long createAt_ = 0L;

		public boolean hasCreateAt() {
			return hasCreateAt;
		}

		public long getCreateAt() {
			return createAt_;
		}

		public static final int TAG_FIELD_NUMBER = 4;
		private boolean hasTag;
		private int tag_ = 0;

		public boolean hasTag() {
			return hasTag;
		}

		public int getTag() {
			return tag_;
		}

		public static final int EXTENSION_FIELD_NUMBER = 5;
		private boolean hasExtension;
		private String extension_ = "";

		public boolean hasExtension() {
			return hasExtension;
		}

		public String getExtension() {
			return extension_;
		}

		public static final int MESSAGECONTENT_FIELD_NUMBER = 6;
		private boolean hasMessageContent;
		private String messageContent_ = "";

		public boolean hasMessageContent() {
			return hasMessageContent;
		}

		public String getMessageContent() {
			return messageContent_;
		}

		public static final int ATOPENIDS_FIELD_NUMBER = 7;
		/**
		 * Starts as the shared immutable empty list. Builders swap in an ArrayList on the first
		 * add, and buildPartial wraps it read-only, so a built message's ids can't change.
		 */
		private List<Long> atOpenIds_ = Collections.emptyList();

		public List<Long> getAtOpenIdsList() {
			return atOpenIds_;
		}

		public int getAtOpenIdsCount() {
			return atOpenIds_.size();
		}

		/**
		 * Unboxes the stored Long; an index outside 0 to count minus 1 throws
		 * IndexOutOfBoundsException from the list.
		 */
		public long getAtOpenIds(int index) {
			return atOpenIds_.get(index);
		}

		public static final int SENDERID_FIELD_NUMBER = 8;
		private boolean hasSenderId;
		private long senderId_ = 0L;

		public boolean hasSenderId() {
			return hasSenderId;
		}

		public long getSenderId() {
			return senderId_;
		}

		public static final int CONVERSATIONTAG_FIELD_NUMBER = 9;
		private boolean hasConversationTag;
		private int conversationTag_ = 0;

		public boolean hasConversationTag() {
			return hasConversationTag;
		}

		public int getConversationTag() {
			return conversationTag_;
		}

		/**
		 * Only messageid is required: a message without it fails build() and every parse method,
		 * whatever else is set.
		 */
		@Override
		public final boolean isInitialized() {
			if (!hasMessageid) {
				return false;
			}
			return true;
		}

		/**
		 * Writes set fields in ascending field number, each with its own tag. The ids are written
		 * unpacked, one tagged varint per element, and an empty list writes nothing.
		 */
		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (hasMessageid()) {
				output.writeInt64(1, getMessageid());
			}
			if (hasConversationId()) {
				output.writeString(2, getConversationId());
			}
			if (hasCreateAt()) {
				output.writeInt64(3, getCreateAt());
			}
			if (hasTag()) {
				output.writeInt32(4, getTag());
			}
			if (hasExtension()) {
				output.writeString(5, getExtension());
			}
			if (hasMessageContent()) {
				output.writeString(6, getMessageContent());
			}
			// Three ids produce three separate field-7 entries, which the case 56 branch of
			// mergeFrom reads back one id at a time.
			for (Long element : getAtOpenIdsList()) {
				output.writeInt64(7, element);
			}
			if (hasSenderId()) {
				output.writeInt64(8, getSenderId());
			}
			if (hasConversationTag()) {
				output.writeInt32(9, getConversationTag());
			}
		}

		/**
		 * Caches getSerializedSize, with -1 meaning not yet computed. The builder stops holding
		 * the object once buildPartial hands it out, so a size computed on a built message stays
		 * valid.
		 */
		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			// Returns the cached value when present and skips the field walk.
			if (size != -1)
				return size;

			size = 0;
			if (hasMessageid()) {
				size += CodedOutputStream.computeInt64Size(1, getMessageid());
			}
			if (hasConversationId()) {
				size += CodedOutputStream.computeStringSize(2,
						getConversationId());
			}
			if (hasCreateAt()) {
				size += CodedOutputStream.computeInt64Size(3, getCreateAt());
			}
			if (hasTag()) {
				size += CodedOutputStream.computeInt32Size(4, getTag());
			}
			if (hasExtension()) {
				size += CodedOutputStream.computeStringSize(5, getExtension());
			}
			if (hasMessageContent()) {
				size += CodedOutputStream.computeStringSize(6,
						getMessageContent());
			}
			{
				// Field 7 with varint wire type has tag 7*8+0 = 56, which fits in one varint byte,
				// so the tags add exactly 1 byte per id on top of the value sizes. For example,
				// ids 5 and 300 take 1 and 2 value bytes plus 2 tag bytes, 5 bytes in all. A
				// negative id takes 10 value bytes.
				int dataSize = 0;
				for (Long element : getAtOpenIdsList()) {
					dataSize += CodedOutputStream
							.computeInt64SizeNoTag(element);
				}
				size += dataSize;
				size += 1 * getAtOpenIdsList().size();
			}
			if (hasSenderId()) {
				size += CodedOutputStream.computeInt64Size(8, getSenderId());
			}
			if (hasConversationTag()) {
				size += CodedOutputStream.computeInt32Size(9,
						getConversationTag());
			}
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * Every parseFrom and parseDelimitedFrom overload takes the same path: a fresh builder
		 * merges the input, then buildParsed raises InvalidProtocolBufferException when messageid
		 * is absent.
		 */
		public static Message parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static Message parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static Message parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static Message parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static Message parseFrom(InputStream input) throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static Message parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		/**
		 * Reads a varint length prefix and then that many bytes, so several messages can be read
		 * in turn from one stream.
		 */
		public static Message parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static Message parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static Message parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static Message parseFrom(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		/**
		 * Copies every set field of the prototype into a fresh builder. The ids go into a new
		 * ArrayList, so later adds leave the prototype untouched.
		 */
		public static Builder newBuilder(Message prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<Message, Builder> {
			/**
			 * The message under construction, which the setters write into directly. buildPartial
			 * sets it to null, so the builder must not be used after building; clear() and build()
			 * then throw IllegalStateException.
			 */
			private Message result;

			private Builder() {
			}

			/**
			 * Pairs each new builder with a fresh result so the setters have an object to write
			 * into.
			 */
			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new Message();
				return builder;
			}

			/**
			 * Returns the in-progress object itself, not a copy.
			 */
			protected Message internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				// Replaces the result with a fresh object instead of resetting each field, which
				// drops every value and the list at once.
				result = new Message();
				return this;
			}

			/**
			 * Copies through mergeFrom into a separate builder whose list is a new ArrayList, so
			 * later edits to either builder stay apart.
			 */
			public Builder clone() {
				return create().mergeFrom(result);
			}

			public Message getDefaultInstanceForType() {
				return Message.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			/**
			 * Checks messageid before handing out the result. When result is already null, the
			 * check is skipped so that buildPartial can report the reuse.
			 */
			public Message build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			/**
			 * Same check as build(), but the failure is wrapped as InvalidProtocolBufferException,
			 * the type the parse methods declare.
			 */
			private Message buildParsed() throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public Message buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				// Wraps the list only when an ArrayList was swapped in; the shared empty list is
				// already immutable and is kept as it is.
				if (result.atOpenIds_ != Collections.EMPTY_LIST) {
					result.atOpenIds_ = Collections
							.unmodifiableList(result.atOpenIds_);
				}
				Message returnMe = result;
				// Nulling the reference gives the caller sole ownership, so no later setter can
				// change a built message.
				result = null;
				return returnMe;
			}

			/**
			 * Each scalar or string field set in other overwrites this builder's value, and unset
			 * fields leave it untouched. Ids are appended, not replaced: merging [1,2] into a
			 * builder holding [3] gives [3,1,2].
			 */
			public Builder mergeFrom(Message other) {
				// An identity match with the empty instance can change nothing, so the merge
				// returns at once.
				if (other == Message.getDefaultInstance())
					return this;
				if (other.hasMessageid()) {
					setMessageid(other.getMessageid());
				}
				if (other.hasConversationId()) {
					setConversationId(other.getConversationId());
				}
				if (other.hasCreateAt()) {
					setCreateAt(other.getCreateAt());
				}
				if (other.hasTag()) {
					setTag(other.getTag());
				}
				if (other.hasExtension()) {
					setExtension(other.getExtension());
				}
				if (other.hasMessageContent()) {
					setMessageContent(other.getMessageContent());
				}
				if (!other.atOpenIds_.isEmpty()) {
					// The current list may be the immutable empty list, so it is swapped for an
					// ArrayList before adding. A non-empty list in a builder can only have come
					// from an earlier add and is already an ArrayList.
					if (result.atOpenIds_.isEmpty()) {
						result.atOpenIds_ = new ArrayList<Long>();
					}
					result.atOpenIds_.addAll(other.atOpenIds_);
				}
				if (other.hasSenderId()) {
					setSenderId(other.getSenderId());
				}
				if (other.hasConversationTag()) {
					setConversationTag(other.getConversationTag());
				}
				return this;
			}

			/**
			 * Reads tags until readTag returns 0 at the end of the input. Each tag is the field
			 * number times 8 plus the wire type: 8 is field 1 as a varint, 18 is field 2
			 * length-delimited, and so on up to 72 for field 9. A repeated scalar field keeps the
			 * last value read.
			 */
			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				while (true) {
					int tag = input.readTag();
					switch (tag) {
					case 0:
						return this;
					// Any other tag goes to parseUnknownField, which skips that field's data; when
					// it returns false (an end-group tag), parsing stops here. Its place before
					// the cases has no effect in a Java switch.
					default: {
						if (!parseUnknownField(input, extensionRegistry, tag)) {
							return this;
						}
						break;
					}
					case 8: {
						setMessageid(input.readInt64());
						break;
					}
					case 18: {
						setConversationId(input.readString());
						break;
					}
					case 24: {
						setCreateAt(input.readInt64());
						break;
					}
					case 32: {
						setTag(input.readInt32());
						break;
					}
					case 42: {
						setExtension(input.readString());
						break;
					}
					case 50: {
						setMessageContent(input.readString());
						break;
					}
					// Each field-7 entry carries one id and appends it, so ids keep their stream
					// order.
					case 56: {
						addAtOpenIds(input.readInt64());
						break;
					}
					case 64: {
						setSenderId(input.readInt64());
						break;
					}
					case 72: {
						setConversationTag(input.readInt32());
						break;
					}
					}
				}
			}

			public boolean hasMessageid() {
				return result.hasMessageid();
			}

			public long getMessageid() {
				return result.getMessageid();
			}

			public Builder setMessageid(long value) {
				result.hasMessageid = true;
				result.messageid_ = value;
				return this;
			}

			/**
			 * Resets both flag and value, so the field is left out of writeTo and is not copied by
			 * mergeFrom.
			 */
			public Builder clearMessageid() {
				result.hasMessageid = false;
				result.messageid_ = 0L;
				return this;
			}

			public boolean hasConversationId() {
				return result.hasConversationId();
			}

			public String getConversationId() {
				return result.getConversationId();
			}

			/**
			 * Rejects null with NullPointerException before touching the result, so a failed call
			 * leaves the builder unchanged; use the clear method to unset the field.
			 */
			public Builder setConversationId(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasConversationId = true;
				result.conversationId_ = value;
				return this;
			}

			public Builder clearConversationId() {
				result.hasConversationId = false;
				// Takes the value from the shared default instance, so a cleared field matches a
				// fresh message.
				result.conversationId_ = getDefaultInstance()
						.getConversationId();
				return this;
			}

			public boolean hasCreateAt() {
				return result.hasCreateAt();
			}

			public long getCreateAt() {
				return result.getCreateAt();
			}

			public Builder setCreateAt(long value) {
				result.hasCreateAt = true;
				result.createAt_ = value;
				return this;
			}

			public Builder clearCreateAt() {
				result.hasCreateAt = false;
				result.createAt_ = 0L;
				return this;
			}

			public boolean hasTag() {
				return result.hasTag();
			}

			public int getTag() {
				return result.getTag();
			}

			public Builder setTag(int value) {
				result.hasTag = true;
				result.tag_ = value;
				return this;
			}

			public Builder clearTag() {
				result.hasTag = false;
				result.tag_ = 0;
				return this;
			}

			public boolean hasExtension() {
				return result.hasExtension();
			}

			public String getExtension() {
				return result.getExtension();
			}

			public Builder setExtension(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasExtension = true;
				result.extension_ = value;
				return this;
			}

			public Builder clearExtension() {
				result.hasExtension = false;
				result.extension_ = getDefaultInstance().getExtension();
				return this;
			}

			public boolean hasMessageContent() {
				return result.hasMessageContent();
			}

			public String getMessageContent() {
				return result.getMessageContent();
			}

			public Builder setMessageContent(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasMessageContent = true;
				result.messageContent_ = value;
				return this;
			}

			public Builder clearMessageContent() {
				result.hasMessageContent = false;
				result.messageContent_ = getDefaultInstance()
						.getMessageContent();
				return this;
			}

			/**
			 * A read-only view of the list object held at call time. If that list was empty, a
			 * later add swaps in a new ArrayList that this view does not see.
			 */
			public List<Long> getAtOpenIdsList() {
				return Collections.unmodifiableList(result.atOpenIds_);
			}

			public int getAtOpenIdsCount() {
				return result.getAtOpenIdsCount();
			}

			public long getAtOpenIds(int index) {
				return result.getAtOpenIds(index);
			}

			/**
			 * Replaces the id at the given index in place. The index must be below
			 * getAtOpenIdsCount(); on a builder with no ids the list is the immutable empty list,
			 * and the call throws.
			 */
			public Builder setAtOpenIds(int index, long value) {
				result.atOpenIds_.set(index, value);
				return this;
			}

			public Builder addAtOpenIds(long value) {
				// This emptiness test also performs the swap away from the shared empty list on
				// the first add.
				if (result.atOpenIds_.isEmpty()) {
					result.atOpenIds_ = new ArrayList<Long>();
				}
				result.atOpenIds_.add(value);
				return this;
			}

			/**
			 * Appends through the base builder's addAll helper into the list that was swapped in
			 * above.
			 */
			public Builder addAllAtOpenIds(Iterable<? extends Long> values) {
				if (result.atOpenIds_.isEmpty()) {
					result.atOpenIds_ = new ArrayList<Long>();
				}
				super.addAll(values, result.atOpenIds_);
				return this;
			}

			/**
			 * Puts back the shared empty list instead of clearing in place, so buildPartial leaves
			 * it unwrapped and the next add swaps in a new ArrayList.
			 */
			public Builder clearAtOpenIds() {
				result.atOpenIds_ = Collections.emptyList();
				return this;
			}

			public boolean hasSenderId() {
				return result.hasSenderId();
			}

			public long getSenderId() {
				return result.getSenderId();
			}

			public Builder setSenderId(long value) {
				result.hasSenderId = true;
				result.senderId_ = value;
				return this;
			}

			public Builder clearSenderId() {
				result.hasSenderId = false;
				result.senderId_ = 0L;
				return this;
			}

			public boolean hasConversationTag() {
				return result.hasConversationTag();
			}

			public int getConversationTag() {
				return result.getConversationTag();
			}

			public Builder setConversationTag(int value) {
				result.hasConversationTag = true;
				result.conversationTag_ = value;
				return this;
			}

			public Builder clearConversationTag() {
				result.hasConversationTag = false;
				result.conversationTag_ = 0;
				return this;
			}
		}

		static {
			MessageProtos.internalForceInit();
		}
	}

	public static final class MessageNotification extends GeneratedMessageLite {
		/**
		 * Shared empty notification with both lists empty, used for the identity check in
		 * mergeFrom.
		 */
		private static final MessageNotification defaultInstance = new MessageNotification();

		public static MessageNotification getDefaultInstance() {
			return defaultInstance;
		}

		public MessageNotification getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final int ADDEDLIST_FIELD_NUMBER = 1;
		/**
		 * Works like the id list in Message: it is the immutable empty list until a builder adds
		 * to it, then an ArrayList that buildPartial wraps read-only.
		 */
		private List<Message> addedList_ = Collections.emptyList();

		public List<Message> getAddedListList() {
			return addedList_;
		}

		public int getAddedListCount() {
			return addedList_.size();
		}

		public Message getAddedList(int index) {
			return addedList_.get(index);
		}

		public static final int REMOVEDLIST_FIELD_NUMBER = 2;
		private List<Message> removedList_ = Collections.emptyList();

		public List<Message> getRemovedListList() {
			return removedList_;
		}

		public int getRemovedListCount() {
			return removedList_.size();
		}

		public Message getRemovedList(int index) {
			return removedList_.get(index);
		}

		/**
		 * Every nested message in both lists must have its messageid, so one incomplete entry
		 * fails the whole notification. Empty lists pass.
		 */
		@Override
		public final boolean isInitialized() {
			for (Message element : getAddedListList()) {
				if (!element.isInitialized()) {
					return false;
				}
			}
			for (Message element : getRemovedListList()) {
				if (!element.isInitialized()) {
					return false;
				}
			}
			return true;
		}

		/**
		 * Writes each nested message as a length-delimited entry under field 1 or field 2, all
		 * added entries before any removed ones.
		 */
		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			for (Message element : getAddedListList()) {
				output.writeMessage(1, element);
			}
			for (Message element : getRemovedListList()) {
				output.writeMessage(2, element);
			}
		}

		/**
		 * Same -1 cache scheme as in Message.
		 */
		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			// computeMessageSize counts the tag, the length prefix and the nested size; each
			// nested message caches its own size.
			size = 0;
			for (Message element : getAddedListList()) {
				size += CodedOutputStream.computeMessageSize(1, element);
			}
			for (Message element : getRemovedListList()) {
				size += CodedOutputStream.computeMessageSize(2, element);
			}
			memoizedSerializedSize = size;
			return size;
		}

		public static MessageNotification parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static MessageNotification parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static MessageNotification parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static MessageNotification parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static MessageNotification parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static MessageNotification parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static MessageNotification parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static MessageNotification parseDelimitedFrom(
				InputStream input, ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static MessageNotification parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static MessageNotification parseFrom(CodedInputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static Builder newBuilder() {
			return Builder.create();
		}

		public Builder newBuilderForType() {
			return newBuilder();
		}

		public static Builder newBuilder(MessageNotification prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<MessageNotification, Builder> {
			private MessageNotification result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new MessageNotification();
				return builder;
			}

			protected MessageNotification internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new MessageNotification();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public MessageNotification getDefaultInstanceForType() {
				return MessageNotification.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public MessageNotification build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private MessageNotification buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public MessageNotification buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				// Each list is wrapped only if a builder swapped in an ArrayList, so the lists of
				// a built notification can't change.
				if (result.addedList_ != Collections.EMPTY_LIST) {
					result.addedList_ = Collections
							.unmodifiableList(result.addedList_);
				}
				if (result.removedList_ != Collections.EMPTY_LIST) {
					result.removedList_ = Collections
							.unmodifiableList(result.removedList_);
				}
				MessageNotification returnMe = result;
				result = null;
				return returnMe;
			}

			/**
			 * Appends the other notification's entries after this builder's own entries in each
			 * list. The Message objects themselves are shared, not copied, which is possible
			 * because built messages don't change.
			 */
			public Builder mergeFrom(MessageNotification other) {
				if (other == MessageNotification.getDefaultInstance())
					return this;
				if (!other.addedList_.isEmpty()) {
					if (result.addedList_.isEmpty()) {
						result.addedList_ = new ArrayList<Message>();
					}
					result.addedList_.addAll(other.addedList_);
				}
				if (!other.removedList_.isEmpty()) {
					if (result.removedList_.isEmpty()) {
						result.removedList_ = new ArrayList<Message>();
					}
					result.removedList_.addAll(other.removedList_);
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				// Tag 10 is field 1 length-delimited and tag 18 is field 2 length-delimited. Any
				// other tag is skipped, and a 0 tag ends the loop.
				while (true) {
					int tag = input.readTag();
					switch (tag) {
					case 0:
						return this;
					default: {
						if (!parseUnknownField(input, extensionRegistry, tag)) {
							return this;
						}
						break;
					}
					// Each entry is decoded into a fresh sub-builder and stored with buildPartial,
					// so a nested message without messageid is accepted here. The check runs once
					// at the end, when buildParsed calls isInitialized over both lists.
					case 10: {
						Message.Builder subBuilder = Message.newBuilder();
						input.readMessage(subBuilder, extensionRegistry);
						addAddedList(subBuilder.buildPartial());
						break;
					}
					// Same path as tag 10, but the entry goes into the removed list.
					case 18: {
						Message.Builder subBuilder = Message.newBuilder();
						input.readMessage(subBuilder, extensionRegistry);
						addRemovedList(subBuilder.buildPartial());
						break;
					}
					}
				}
			}

			/**
			 * A read-only view of the list held at call time; after an add on an empty builder, it
			 * does not show the new entries.
			 */
			public List<Message> getAddedListList() {
				return Collections.unmodifiableList(result.addedList_);
			}

			public int getAddedListCount() {
				return result.getAddedListCount();
			}

			public Message getAddedList(int index) {
				return result.getAddedList(index);
			}

			/**
			 * Replaces an existing entry; the index must be below getAddedListCount(), and null is
			 * rejected before the list is touched.
			 */
			public Builder setAddedList(int index, Message value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.addedList_.set(index, value);
				return this;
			}

			/**
			 * Uses build() on the given builder, which throws if its messageid is missing and
			 * consumes that builder, so it can't be built again.
			 */
			public Builder setAddedList(int index,
					Message.Builder builderForValue) {
				result.addedList_.set(index, builderForValue.build());
				return this;
			}

			/**
			 * Rejects null first, then swaps in an ArrayList on the first add.
			 */
			public Builder addAddedList(Message value) {
				if (value == null) {
					throw new NullPointerException();
				}
				if (result.addedList_.isEmpty()) {
					result.addedList_ = new ArrayList<Message>();
				}
				result.addedList_.add(value);
				return this;
			}

			/**
			 * The sub-builder must have messageid set, since build() checks it; afterwards that
			 * sub-builder can't be built again.
			 */
			public Builder addAddedList(Message.Builder builderForValue) {
				if (result.addedList_.isEmpty()) {
					result.addedList_ = new ArrayList<Message>();
				}
				result.addedList_.add(builderForValue.build());
				return this;
			}

			/**
			 * Appends through the base builder's addAll helper into the list swapped in above.
			 */
			public Builder addAllAddedList(Iterable<? extends Message> values) {
				if (result.addedList_.isEmpty()) {
					result.addedList_ = new ArrayList<Message>();
				}
				super.addAll(values, result.addedList_);
				return this;
			}

			/**
			 * Puts back the shared empty list, so the next add starts a new ArrayList.
			 */
			public Builder clearAddedList() {
				result.addedList_ = Collections.emptyList();
				return this;
			}

			/**
			 * A read-only view with the same timing rule as getAddedListList.
			 */
			public List<Message> getRemovedListList() {
				return Collections.unmodifiableList(result.removedList_);
			}

			public int getRemovedListCount() {
				return result.getRemovedListCount();
			}

			public Message getRemovedList(int index) {
				return result.getRemovedList(index);
			}

			/**
			 * Replaces an existing removed entry in place; null is rejected first.
			 */
			public Builder setRemovedList(int index, Message value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.removedList_.set(index, value);
				return this;
			}

			/**
			 * Builds the given sub-builder, which must have messageid set and can't be built again
			 * afterwards.
			 */
			public Builder setRemovedList(int index,
					Message.Builder builderForValue) {
				result.removedList_.set(index, builderForValue.build());
				return this;
			}

			/**
			 * Rejects null, then swaps in an ArrayList on the first add.
			 */
			public Builder addRemovedList(Message value) {
				if (value == null) {
					throw new NullPointerException();
				}
				if (result.removedList_.isEmpty()) {
					result.removedList_ = new ArrayList<Message>();
				}
				result.removedList_.add(value);
				return this;
			}

			/**
			 * The sub-builder must have messageid set; build() consumes it.
			 */
			public Builder addRemovedList(Message.Builder builderForValue) {
				if (result.removedList_.isEmpty()) {
					result.removedList_ = new ArrayList<Message>();
				}
				result.removedList_.add(builderForValue.build());
				return this;
			}

			/**
			 * Appends through the base builder's addAll helper.
			 */
			public Builder addAllRemovedList(
					Iterable<? extends Message> values) {
				if (result.removedList_.isEmpty()) {
					result.removedList_ = new ArrayList<Message>();
				}
				super.addAll(values, result.removedList_);
				return this;
			}

			/**
			 * Puts back the shared empty list, so buildPartial leaves it unwrapped.
			 */
			public Builder clearRemovedList() {
				result.removedList_ = Collections.emptyList();
				return this;
			}
		}

		static {
			MessageProtos.internalForceInit();
		}
	}

}
