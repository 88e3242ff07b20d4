/*
 * Protocol Buffers lite messages for conversation data: a Conversation record with type and status
 * enums, requests carrying conversation ids or paging values, and responses and notifications that
 * bundle a Common block with Conversation or Message entries. Every message pairs a value class
 * that cannot be changed once built with a Builder that owns one mutable instance and surrenders
 * it on build. Parsing always runs newBuilder, a tag-dispatch loop in mergeFrom, then buildParsed,
 * which rejects a result only when a nested Conversation, Message or Common reports itself
 * uninitialized. Repeated fields start as the shared empty list, become an ArrayList on first add
 * and are wrapped read-only when built.
 */
package com.obnolio.protobuf.im;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.obnolio.protobuf.common.CommonProtos;
import com.obnolio.protobuf.im.MessageProtos.Message;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder with no instances grouping the conversation messages and the initialization hook their
 * static blocks call.
 */
public final class ConversationProtos {

	private ConversationProtos() {
	}

	/**
	 * No extensions are declared here, so registering leaves the registry unchanged.
	 */
	public static void registerAllExtensions(
			com.google.protobuf.ExtensionRegistryLite registry) {
	}

	/**
	 * The body is empty; each nested class and enum calls it from a static block so the JVM
	 * initializes ConversationProtos alongside them.
	 */
	public static void internalForceInit() {
	}

	/**
	 * Record with fourteen optional fields: strings, two enums, 64-bit and 32-bit numbers, a bool
	 * and one nested Message. Other messages here embed it as a single value or in lists, so its
	 * validity and merge rules carry into theirs.
	 */
	public static final class Conversation extends GeneratedMessageLite {
		/**
		 * Default instance with every presence flag false; its constructor still runs initFields,
		 * so the enum and Message getters return defaults rather than null even here.
		 */
		private static final Conversation defaultInstance = new Conversation();

		public static Conversation getDefaultInstance() {
			return defaultInstance;
		}

		public Conversation getDefaultInstanceForType() {
			return defaultInstance;
		}

		private Conversation() {
			// initFields is needed because the enum and Message fields have no initializer on
			// their declarations, while the strings and numbers do.
			initFields();
		}

		private void initFields() {
			// Both enum defaults are the constants whose wire number is 0.
			conversationType_ = ConversationType.UNKNOWN;
			conversationStatus_ = ConversationStatus.NORMAL;
			latestMessage_ = Message.getDefaultInstance();
		}

		/**
		 * Wire numbers for the conversation type; ListConversationRequest's type field uses this
		 * same enum, so both accept only numbers 0 to 2.
		 */
		public enum ConversationType implements com.google.protobuf.Internal.EnumLite {
			/**
			 * First argument is the declaration position, second the wire number; here the two
			 * coincide for each constant.
			 */
			UNKNOWN(0, 0),
			CHAT(1, 1),
			GROUP(2, 2),
			;

			/**
			 * Returns the wire number written by writeEnum, e.g. GROUP gives 2.
			 */
			public final int getNumber() {
				return value;
			}

			/**
			 * Maps a wire number back to a constant; any number other than 0, 1 or 2 yields null,
			 * which the parsing loops treat as a reason to leave the field unset.
			 */
			public static ConversationType valueOf(int value) {
				switch (value) {
				case 0:
					return UNKNOWN;
				case 1:
					return CHAT;
				case 2:
					return GROUP;
				default:
					return null;
				}
			}

			/**
			 * Lookup object for library code; it delegates to valueOf, so unknown numbers come
			 * back as null here too.
			 */
			public static com.google.protobuf.Internal.EnumLiteMap<ConversationType> internalGetValueMap() {
				return internalValueMap;
			}

			private static com.google.protobuf.Internal.EnumLiteMap<ConversationType> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<ConversationType>() {
				public ConversationType findValueByNumber(int number) {
					return ConversationType.valueOf(number);
				}
			};

			private final int index;
			private final int value;

			private ConversationType(int index, int value) {
				this.index = index;
				this.value = value;
			}

			static {
				// Forces ConversationProtos to be initialized whenever this enum is first used.
				ConversationProtos.internalForceInit();
			}
		}

		/**
		 * Wire numbers for the conversation status, 0 through 3; NORMAL, number 0, is the default
		 * given by initFields.
		 */
		public enum ConversationStatus implements com.google.protobuf.Internal.EnumLite {
			NORMAL(0, 0),
			QUIT(1, 1),
			KICKOUT(2, 2),
			HIDE(3, 3),
			;

			public final int getNumber() {
				return value;
			}

			/**
			 * Any number outside 0 to 3 returns null; e.g. a status of 7 on the wire is dropped by
			 * the parser and hasConversationStatus stays false.
			 */
			public static ConversationStatus valueOf(int value) {
				switch (value) {
				case 0:
					return NORMAL;
				case 1:
					return QUIT;
				case 2:
					return KICKOUT;
				case 3:
					return HIDE;
				default:
					return null;
				}
			}

			public static com.google.protobuf.Internal.EnumLiteMap<ConversationStatus> internalGetValueMap() {
				return internalValueMap;
			}

			/**
			 * Delegates to valueOf, so this map and valueOf always agree on which numbers are
			 * known.
			 */
			private static com.google.protobuf.Internal.EnumLiteMap<ConversationStatus> internalValueMap = new com.google.protobuf.Internal.EnumLiteMap<ConversationStatus>() {
				public ConversationStatus findValueByNumber(int number) {
					return ConversationStatus.valueOf(number);
				}
			};

			private final int index;
			private final int value;

			private ConversationStatus(int index, int value) {
				this.index = index;
				this.value = value;
			}

			static {
				ConversationProtos.internalForceInit();
			}
		}

		/**
		 * Field 1, matched as tag 10 in the parser because it is a length-delimited string.
		 */
		public static final int CONVERSAIONID_FIELD_NUMBER = 1;
		/**
		 * Each has-flag records whether its field was set, independently of the value, so
		 * explicitly set zeros, false and empty strings are still serialized.
		 */
		private boolean hasConversaionId;
		private String conversaionId_ = "";

		public boolean hasConversaionId() {
			return hasConversaionId;
		}

		public String getConversaionId() {
			return conversaionId_;
		}

		public static final int CONVERSATIONTYPE_FIELD_NUMBER = 2;
		private boolean hasConversationType;
		/**
		 * No declaration initializer: initFields supplies UNKNOWN, so the getter is non-null even
		 * when the flag is false.
		 */
		private ConversationType conversationType_;

		public boolean hasConversationType() {
			return hasConversationType;
		}

		public ConversationType getConversationType() {
			return conversationType_;
		}

		public static final int TITLE_FIELD_NUMBER = 3;
		private boolean hasTitle;
		private String title_ = "";

		public boolean hasTitle() {
			return hasTitle;
		}

		public String getTitle() {
			return title_;
		}

		public static final int ICON_FIELD_NUMBER = 4;
		private boolean hasIcon;
		private String icon_ = "";

		public boolean hasIcon() {
			return hasIcon;
		}

		public String getIcon() {
			return icon_;
		}

		public static final int CREATEDAT_FIELD_NUMBER = 5;
		private boolean hasCreatedAt;
		private long createdAt_ = 0L;

		public boolean hasCreatedAt() {
			return hasCreatedAt;
		}

		public long getCreatedAt() {
			return createdAt_;
		}

		public static final int CONVERSATIONSTATUS_FIELD_NUMBER = 6;
		private boolean hasConversationStatus;
		private ConversationStatus conversationStatus_;

		public boolean hasConversationStatus() {
			return hasConversationStatus;
		}

		public ConversationStatus getConversationStatus() {
			return conversationStatus_;
		}

		public static final int LATESTMESSAGE_FIELD_NUMBER = 7;
		private boolean hasLatestMessage;
		/**
		 * Never null: initFields supplies the Message default instance until a value is set or
		 * merged.
		 */
		private Message latestMessage_;

		public boolean hasLatestMessage() {
			return hasLatestMessage;
		}

		public Message getLatestMessage() {
			return latestMessage_;
		}

		public static final int TOTALMEMBERS_FIELD_NUMBER = 8;
		private boolean hasTotalMembers;
		private int totalMembers_ = 0;

		public boolean hasTotalMembers() {
			return hasTotalMembers;
		}

		public int getTotalMembers() {
			return totalMembers_;
		}

		public static final int TAG_FIELD_NUMBER = 9;
		private boolean hasTag;
		private int tag_ = 0;

		public boolean hasTag() {
			return hasTag;
		}

		public int getTag() {
			return tag_;
		}

		public static final int EXTENSION_FIELD_NUMBER = 10;
		private boolean hasExtension;
		private String extension_ = "";

		public boolean hasExtension() {
			return hasExtension;
		}

		public String getExtension() {
			return extension_;
		}

		public static final int LASTMODIFYTIME_FIELD_NUMBER = 11;
		private boolean hasLastModifyTime;
		private long lastModifyTime_ = 0L;

		public boolean hasLastModifyTime() {
			return hasLastModifyTime;
		}

		public long getLastModifyTime() {
			return lastModifyTime_;
		}

		public static final int UNREADMESSAGECOUNT_FIELD_NUMBER = 12;
		private boolean hasUnreadMessageCount;
		private int unreadMessageCount_ = 0;

		public boolean hasUnreadMessageCount() {
			return hasUnreadMessageCount;
		}

		public int getUnreadMessageCount() {
			return unreadMessageCount_;
		}

		public static final int TOP_FIELD_NUMBER = 13;
		private boolean hasTop;
		private int top_ = 0;

		public boolean hasTop() {
			return hasTop;
		}

		public int getTop() {
			return top_;
		}

		public static final int HASUNREADATMEMESSAGE_FIELD_NUMBER = 14;
		private boolean hasHasUnreadAtMeMessage;
		/**
		 * Flag and value are distinct: hasHasUnreadAtMeMessage says whether field 14 was set,
		 * getHasUnreadAtMeMessage gives its boolean value.
		 */
		private boolean hasUnreadAtMeMessage_ = false;

		public boolean hasHasUnreadAtMeMessage() {
			return hasHasUnreadAtMeMessage;
		}

		public boolean getHasUnreadAtMeMessage() {
			return hasUnreadAtMeMessage_;
		}

		@Override
		public final boolean isInitialized() {
			if (hasLatestMessage()) {
				if (!getLatestMessage().isInitialized()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (hasConversaionId()) {
				output.writeString(1, getConversaionId());
			}
			if (hasConversationType()) {
				// Example: GROUP is written as tag 16 followed by the varint 2.
				output.writeEnum(2, getConversationType().getNumber());
			}
			if (hasTitle()) {
				output.writeString(3, getTitle());
			}
			if (hasIcon()) {
				output.writeString(4, getIcon());
			}
			if (hasCreatedAt()) {
				output.writeInt64(5, getCreatedAt());
			}
			if (hasConversationStatus()) {
				output.writeEnum(6, getConversationStatus().getNumber());
			}
			if (hasLatestMessage()) {
				output.writeMessage(7, getLatestMessage());
			}
			if (hasTotalMembers()) {
				output.writeInt32(8, getTotalMembers());
			}
			if (hasTag()) {
				output.writeInt32(9, getTag());
			}
			if (hasExtension()) {
				output.writeString(10, getExtension());
			}
			if (hasLastModifyTime()) {
				output.writeInt64(11, getLastModifyTime());
			}
			if (hasUnreadMessageCount()) {
				output.writeInt32(12, getUnreadMessageCount());
			}
			if (hasTop()) {
				output.writeInt32(13, getTop());
			}
			if (hasHasUnreadAtMeMessage()) {
				output.writeBool(14, getHasUnreadAtMeMessage());
			}
		}

		/**
		 * -1 until first computed; the total is then reused, which relies on a built Conversation
		 * no longer being changed through a builder.
		 */
		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (hasConversaionId()) {
				size += CodedOutputStream.computeStringSize(1, getConversaionId());
			}
			if (hasConversationType()) {
				// An enum costs the same as an int32 of its number: GROUP gives 1 tag byte plus 1
				// value byte, 2 in all.
				size += CodedOutputStream.computeEnumSize(2, getConversationType().getNumber());
			}
			if (hasTitle()) {
				size += CodedOutputStream.computeStringSize(3, getTitle());
			}
			if (hasIcon()) {
				size += CodedOutputStream.computeStringSize(4, getIcon());
			}
			if (hasCreatedAt()) {
				// Like every int64 here, createdAt takes 1 to 10 varint bytes; negative values
				// always take 10.
				size += CodedOutputStream.computeInt64Size(5, getCreatedAt());
			}
			if (hasConversationStatus()) {
				size += CodedOutputStream.computeEnumSize(6, getConversationStatus().getNumber());
			}
			if (hasLatestMessage()) {
				// Includes the nested Message's own serialized size plus tag and length prefix, so
				// computing this size also computes the nested one.
				size += CodedOutputStream.computeMessageSize(7, getLatestMessage());
			}
			if (hasTotalMembers()) {
				// A negative int32 is sign-extended on the wire, so it costs 10 value bytes, the
				// same as an int64.
				size += CodedOutputStream.computeInt32Size(8, getTotalMembers());
			}
			if (hasTag()) {
				size += CodedOutputStream.computeInt32Size(9, getTag());
			}
			if (hasExtension()) {
				size += CodedOutputStream.computeStringSize(10, getExtension());
			}
			if (hasLastModifyTime()) {
				size += CodedOutputStream.computeInt64Size(11, getLastModifyTime());
			}
			if (hasUnreadMessageCount()) {
				size += CodedOutputStream.computeInt32Size(12, getUnreadMessageCount());
			}
			if (hasTop()) {
				size += CodedOutputStream.computeInt32Size(13, getTop());
			}
			if (hasHasUnreadAtMeMessage()) {
				// A bool always costs 1 tag byte plus 1 value byte.
				size += CodedOutputStream.computeBoolSize(14, getHasUnreadAtMeMessage());
			}
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * All parse overloads share one path: fresh builder, mergeFrom, buildParsed; a present
		 * latestMessage that reports itself uninitialized turns into
		 * InvalidProtocolBufferException.
		 */
		public static Conversation parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static Conversation parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static Conversation parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static Conversation parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static Conversation parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static Conversation parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		/**
		 * Expects a varint length before the Conversation bytes and reads no further, so a stream
		 * can hold many length-prefixed records in a row.
		 */
		public static Conversation parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static Conversation parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static Conversation parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static Conversation parseFrom(CodedInputStream input,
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
		 * Starts from a new empty builder and copies only fields flagged in the prototype; the
		 * prototype's latestMessage is stored by reference, not rebuilt.
		 */
		public static Builder newBuilder(Conversation prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Owns one mutable Conversation in result; setters change it in place and buildPartial
		 * gives it away, leaving result null.
		 */
		public static final class Builder extends
				GeneratedMessageLite.Builder<Conversation, Builder> {
			private Conversation result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new Conversation();
				return builder;
			}

			protected Conversation internalGetResult() {
				return result;
			}

			public Builder clear() {
				// clear cannot revive a builder that was already built: result is null then and
				// IllegalStateException is thrown.
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				// A new instance replaces the old one rather than resetting fields, so no earlier
				// state is carried over.
				result = new Conversation();
				return this;
			}

			public Builder clone() {
				// Copies flagged fields into a fresh builder; the two builders then change
				// separately, though latestMessage starts as the same object in both.
				return create().mergeFrom(result);
			}

			public Conversation getDefaultInstanceForType() {
				return Conversation.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public Conversation build() {
				// result is null after a previous build; skipping the check then lets buildPartial
				// report that misuse.
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			/**
			 * Used only by the parse entry points; same check as build, but raised as
			 * InvalidProtocolBufferException.
			 */
			private Conversation buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public Conversation buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				Conversation returnMe = result;
				// Dropping the reference means the returned Conversation cannot be changed through
				// this builder.
				result = null;
				return returnMe;
			}

			/**
			 * Scalar, string and enum fields from other overwrite this builder's values;
			 * latestMessage is merged field by field instead.
			 */
			public Builder mergeFrom(Conversation other) {
				// Identity check against the shared empty instance; returning early is only a
				// shortcut, since its flags are all false anyway.
				if (other == Conversation.getDefaultInstance())
					return this;
				if (other.hasConversaionId()) {
					setConversaionId(other.getConversaionId());
				}
				if (other.hasConversationType()) {
					setConversationType(other.getConversationType());
				}
				if (other.hasTitle()) {
					setTitle(other.getTitle());
				}
				if (other.hasIcon()) {
					setIcon(other.getIcon());
				}
				if (other.hasCreatedAt()) {
					setCreatedAt(other.getCreatedAt());
				}
				if (other.hasConversationStatus()) {
					setConversationStatus(other.getConversationStatus());
				}
				if (other.hasLatestMessage()) {
					mergeLatestMessage(other.getLatestMessage());
				}
				if (other.hasTotalMembers()) {
					setTotalMembers(other.getTotalMembers());
				}
				if (other.hasTag()) {
					setTag(other.getTag());
				}
				if (other.hasExtension()) {
					setExtension(other.getExtension());
				}
				if (other.hasLastModifyTime()) {
					setLastModifyTime(other.getLastModifyTime());
				}
				if (other.hasUnreadMessageCount()) {
					setUnreadMessageCount(other.getUnreadMessageCount());
				}
				if (other.hasTop()) {
					setTop(other.getTop());
				}
				if (other.hasHasUnreadAtMeMessage()) {
					setHasUnreadAtMeMessage(other.getHasUnreadAtMeMessage());
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				// Each tag is (field << 3) | wire type; the loop returns on tag 0 at end of input
				// or when an end-group tag stops the unknown-field skip.
				while (true) {
					int tag = input.readTag();
					switch (tag) {
					case 0:
						return this;
					default: {
						// Unknown tags are consumed and skipped, so data carrying extra field
						// numbers still parses.
						if (!parseUnknownField(input, extensionRegistry, tag)) {
							return this;
						}
						break;
					}
					case 10: {
						setConversaionId(input.readString());
						break;
					}
					// 16 = field 2 as a varint. The raw number is read first; an unknown value
					// such as 5 maps to null and is dropped, leaving the field's previous state
					// unchanged.
					case 16: {
						int rawValue = input.readEnum();
						ConversationType value = ConversationType.valueOf(rawValue);
						if (value != null) {
							setConversationType(value);
						}
						break;
					}
					case 26: {
						setTitle(input.readString());
						break;
					}
					case 34: {
						setIcon(input.readString());
						break;
					}
					// 40 = (5 << 3) | 0, createdAt as a varint int64.
					case 40: {
						setCreatedAt(input.readInt64());
						break;
					}
					case 48: {
						int rawValue = input.readEnum();
						ConversationStatus value = ConversationStatus.valueOf(rawValue);
						if (value != null) {
							setConversationStatus(value);
						}
						break;
					}
					// 58 = (7 << 3) | 2. An earlier latestMessage is merged in first, so repeated
					// occurrences of field 7 combine rather than replace.
					case 58: {
						Message.Builder subBuilder = Message.newBuilder();
						if (hasLatestMessage()) {
							subBuilder.mergeFrom(getLatestMessage());
						}
						input.readMessage(subBuilder, extensionRegistry);
						// buildPartial skips the nested initialization check; buildParsed catches
						// it later through Conversation.isInitialized.
						setLatestMessage(subBuilder.buildPartial());
						break;
					}
					case 64: {
						setTotalMembers(input.readInt32());
						break;
					}
					case 72: {
						setTag(input.readInt32());
						break;
					}
					case 82: {
						setExtension(input.readString());
						break;
					}
					case 88: {
						setLastModifyTime(input.readInt64());
						break;
					}
					case 96: {
						setUnreadMessageCount(input.readInt32());
						break;
					}
					case 104: {
						setTop(input.readInt32());
						break;
					}
					// 112 = (14 << 3) | 0, the bool field 14.
					case 112: {
						setHasUnreadAtMeMessage(input.readBool());
						break;
					}
					}
				}
			}

			public boolean hasConversaionId() {
				return result.hasConversaionId();
			}

			public String getConversaionId() {
				return result.getConversaionId();
			}

			/**
			 * Null is rejected so a built Conversation never holds a null string for writeTo.
			 */
			public Builder setConversaionId(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasConversaionId = true;
				result.conversaionId_ = value;
				return this;
			}

			public Builder clearConversaionId() {
				result.hasConversaionId = false;
				// The reset value comes from the default instance, and presence is cleared so the
				// field is omitted on output.
				result.conversaionId_ = getDefaultInstance().getConversaionId();
				return this;
			}

			public boolean hasConversationType() {
				return result.hasConversationType();
			}

			public ConversationType getConversationType() {
				return result.getConversationType();
			}

			/**
			 * Enum setters also reject null; the parser never passes null because it filters
			 * unknown numbers first.
			 */
			public Builder setConversationType(ConversationType value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasConversationType = true;
				result.conversationType_ = value;
				return this;
			}

			public Builder clearConversationType() {
				result.hasConversationType = false;
				// Resets to the number-0 constant, the same default that initFields sets.
				result.conversationType_ = ConversationType.UNKNOWN;
				return this;
			}

			public boolean hasTitle() {
				return result.hasTitle();
			}

			public String getTitle() {
				return result.getTitle();
			}

			public Builder setTitle(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasTitle = true;
				result.title_ = value;
				return this;
			}

			public Builder clearTitle() {
				result.hasTitle = false;
				result.title_ = getDefaultInstance().getTitle();
				return this;
			}

			public boolean hasIcon() {
				return result.hasIcon();
			}

			public String getIcon() {
				return result.getIcon();
			}

			public Builder setIcon(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasIcon = true;
				result.icon_ = value;
				return this;
			}

			public Builder clearIcon() {
				result.hasIcon = false;
				result.icon_ = getDefaultInstance().getIcon();
				return this;
			}

			public boolean hasCreatedAt() {
				return result.hasCreatedAt();
			}

			public long getCreatedAt() {
				return result.getCreatedAt();
			}

			public Builder setCreatedAt(long value) {
				result.hasCreatedAt = true;
				result.createdAt_ = value;
				return this;
			}

			public Builder clearCreatedAt() {
				result.hasCreatedAt = false;
				result.createdAt_ = 0L;
				return this;
			}

			public boolean hasConversationStatus() {
				return result.hasConversationStatus();
			}

			public ConversationStatus getConversationStatus() {
				return result.getConversationStatus();
			}

			public Builder setConversationStatus(ConversationStatus value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasConversationStatus = true;
				result.conversationStatus_ = value;
				return this;
			}

			public Builder clearConversationStatus() {
				result.hasConversationStatus = false;
				result.conversationStatus_ = ConversationStatus.NORMAL;
				return this;
			}

			public boolean hasLatestMessage() {
				return result.hasLatestMessage();
			}

			public Message getLatestMessage() {
				return result.getLatestMessage();
			}

			public Builder setLatestMessage(Message value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasLatestMessage = true;
				result.latestMessage_ = value;
				return this;
			}

			/**
			 * Builds the given Message builder and stores the result as latestMessage, replacing
			 * any earlier value instead of merging.
			 */
			public Builder setLatestMessage(Message.Builder builderForValue) {
				result.hasLatestMessage = true;
				result.latestMessage_ = builderForValue.build();
				return this;
			}

			/**
			 * Field-wise merge only when a non-default latestMessage is already there; otherwise
			 * value is stored as given. Example: a stored Message with field A set, merged with
			 * one having field B set, ends up with both.
			 */
			public Builder mergeLatestMessage(Message value) {
				if (result.hasLatestMessage()
						&& result.latestMessage_ != Message.getDefaultInstance()) {
					result.latestMessage_ = Message.newBuilder(result.latestMessage_)
							.mergeFrom(value).buildPartial();
				} else {
					result.latestMessage_ = value;
				}
				result.hasLatestMessage = true;
				return this;
			}

			public Builder clearLatestMessage() {
				result.hasLatestMessage = false;
				// Restores the Message default instance so getLatestMessage stays non-null after
				// clearing.
				result.latestMessage_ = Message.getDefaultInstance();
				return this;
			}

			public boolean hasTotalMembers() {
				return result.hasTotalMembers();
			}

			public int getTotalMembers() {
				return result.getTotalMembers();
			}

			/**
			 * Any int is stored as given, negatives included; there is no range check.
			 */
			public Builder setTotalMembers(int value) {
				result.hasTotalMembers = true;
				result.totalMembers_ = value;
				return this;
			}

			public Builder clearTotalMembers() {
				result.hasTotalMembers = false;
				result.totalMembers_ = 0;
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

			public boolean hasLastModifyTime() {
				return result.hasLastModifyTime();
			}

			public long getLastModifyTime() {
				return result.getLastModifyTime();
			}

			public Builder setLastModifyTime(long value) {
				result.hasLastModifyTime = true;
				result.lastModifyTime_ = value;
				return this;
			}

			public Builder clearLastModifyTime() {
				result.hasLastModifyTime = false;
				result.lastModifyTime_ = 0L;
				return this;
			}

			public boolean hasUnreadMessageCount() {
				return result.hasUnreadMessageCount();
			}

			public int getUnreadMessageCount() {
				return result.getUnreadMessageCount();
			}

			public Builder setUnreadMessageCount(int value) {
				result.hasUnreadMessageCount = true;
				result.unreadMessageCount_ = value;
				return this;
			}

			public Builder clearUnreadMessageCount() {
				result.hasUnreadMessageCount = false;
				result.unreadMessageCount_ = 0;
				return this;
			}

			public boolean hasTop() {
				return result.hasTop();
			}

			public int getTop() {
				return result.getTop();
			}

			public Builder setTop(int value) {
				result.hasTop = true;
				result.top_ = value;
				return this;
			}

			public Builder clearTop() {
				result.hasTop = false;
				result.top_ = 0;
				return this;
			}

			public boolean hasHasUnreadAtMeMessage() {
				return result.hasHasUnreadAtMeMessage();
			}

			public boolean getHasUnreadAtMeMessage() {
				return result.getHasUnreadAtMeMessage();
			}

			public Builder setHasUnreadAtMeMessage(boolean value) {
				// Setting false still raises the flag, so writeTo emits field 14 with the value
				// false.
				result.hasHasUnreadAtMeMessage = true;
				result.hasUnreadAtMeMessage_ = value;
				return this;
			}

			public Builder clearHasUnreadAtMeMessage() {
				result.hasHasUnreadAtMeMessage = false;
				// Clearing resets both flag and value to false.
				result.hasUnreadAtMeMessage_ = false;
				return this;
			}
		}

		static {
			// Ties initialization of Conversation to the outer ConversationProtos class.
			ConversationProtos.internalForceInit();
		}
	}

	/**
	 * Request with an optional ConversationType, a 64-bit value and a 32-bit value; it reuses
	 * Conversation's enum, so its type field accepts only numbers 0 to 2.
	 */
	public static final class ListConversationRequest extends GeneratedMessageLite {
		private static final ListConversationRequest defaultInstance = new ListConversationRequest();

		public static ListConversationRequest getDefaultInstance() {
			return defaultInstance;
		}

		public ListConversationRequest getDefaultInstanceForType() {
			return defaultInstance;
		}

		private ListConversationRequest() {
			// Needed because type_ has no declaration initializer; it becomes UNKNOWN here so
			// getType never returns null.
			initFields();
		}

		private void initFields() {
			type_ = Conversation.ConversationType.UNKNOWN;
		}

		public static final int TYPE_FIELD_NUMBER = 1;
		private boolean hasType;
		private Conversation.ConversationType type_;

		public boolean hasType() {
			return hasType;
		}

		public Conversation.ConversationType getType() {
			return type_;
		}

		public static final int LASTUPDATETIME_FIELD_NUMBER = 2;
		private boolean hasLastUpdateTime;
		private long lastUpdateTime_ = 0L;

		public boolean hasLastUpdateTime() {
			return hasLastUpdateTime;
		}

		public long getLastUpdateTime() {
			return lastUpdateTime_;
		}

		public static final int SIZE_FIELD_NUMBER = 3;
		private boolean hasSize;
		private int size_ = 0;

		public boolean hasSize() {
			return hasSize;
		}

		public int getSize() {
			return size_;
		}

		@Override
		public final boolean isInitialized() {
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (hasType()) {
				output.writeEnum(1, getType().getNumber());
			}
			if (hasLastUpdateTime()) {
				output.writeInt64(2, getLastUpdateTime());
			}
			if (hasSize()) {
				output.writeInt32(3, getSize());
			}
		}

		/**
		 * -1 until first computed; later calls return the cached total.
		 */
		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (hasType()) {
				// Example with type CHAT and lastUpdateTime 300: 2 bytes for the enum, plus 1 tag
				// byte and 2 varint bytes for 300, so 5 in total.
				size += CodedOutputStream.computeEnumSize(1, getType().getNumber());
			}
			if (hasLastUpdateTime()) {
				size += CodedOutputStream.computeInt64Size(2, getLastUpdateTime());
			}
			if (hasSize()) {
				size += CodedOutputStream.computeInt32Size(3, getSize());
			}
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * Same entry-point shape as the other messages: newBuilder, mergeFrom, then buildParsed,
		 * which here always succeeds once the bytes are read.
		 */
		public static ListConversationRequest parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ListConversationRequest parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ListConversationRequest parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ListConversationRequest parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ListConversationRequest parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ListConversationRequest parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ListConversationRequest parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static ListConversationRequest parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ListConversationRequest parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ListConversationRequest parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(ListConversationRequest prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Owns one mutable request in result, written by the setters and handed over by
		 * buildPartial.
		 */
		public static final class Builder extends
				GeneratedMessageLite.Builder<ListConversationRequest, Builder> {
			private ListConversationRequest result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new ListConversationRequest();
				return builder;
			}

			protected ListConversationRequest internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new ListConversationRequest();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public ListConversationRequest getDefaultInstanceForType() {
				return ListConversationRequest.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public ListConversationRequest build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private ListConversationRequest buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public ListConversationRequest buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				ListConversationRequest returnMe = result;
				// After this the builder holds nothing; clear throws and a second build reports
				// the misuse.
				result = null;
				return returnMe;
			}

			/**
			 * Every field flagged in other overwrites this builder's value; unflagged fields leave
			 * it untouched.
			 */
			public Builder mergeFrom(ListConversationRequest other) {
				if (other == ListConversationRequest.getDefaultInstance())
					return this;
				if (other.hasType()) {
					setType(other.getType());
				}
				if (other.hasLastUpdateTime()) {
					setLastUpdateTime(other.getLastUpdateTime());
				}
				if (other.hasSize()) {
					setSize(other.getSize());
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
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
					// 8 = field 1 as a varint; numbers unknown to ConversationType come back null
					// from valueOf and are skipped.
					case 8: {
						int rawValue = input.readEnum();
						Conversation.ConversationType value = Conversation.ConversationType.valueOf(rawValue);
						if (value != null) {
							setType(value);
						}
						break;
					}
					// 16 = (2 << 3) | 0; 24 below is field 3 encoded the same way.
					case 16: {
						setLastUpdateTime(input.readInt64());
						break;
					}
					case 24: {
						setSize(input.readInt32());
						break;
					}
					}
				}
			}

			public boolean hasType() {
				return result.hasType();
			}

			public Conversation.ConversationType getType() {
				return result.getType();
			}

			/**
			 * Null is rejected, so getType on a built request is never null.
			 */
			public Builder setType(Conversation.ConversationType value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasType = true;
				result.type_ = value;
				return this;
			}

			public Builder clearType() {
				result.hasType = false;
				// Resets to UNKNOWN, the number-0 default used by initFields.
				result.type_ = Conversation.ConversationType.UNKNOWN;
				return this;
			}

			public boolean hasLastUpdateTime() {
				return result.hasLastUpdateTime();
			}

			public long getLastUpdateTime() {
				return result.getLastUpdateTime();
			}

			public Builder setLastUpdateTime(long value) {
				result.hasLastUpdateTime = true;
				result.lastUpdateTime_ = value;
				return this;
			}

			public Builder clearLastUpdateTime() {
				result.hasLastUpdateTime = false;
				result.lastUpdateTime_ = 0L;
				return this;
			}

			public boolean hasSize() {
				return result.hasSize();
			}

			public int getSize() {
				return result.getSize();
			}

			/**
			 * The value is stored unchecked; zero or negative sizes are accepted and written.
			 */
			public Builder setSize(int value) {
				result.hasSize = true;
				result.size_ = value;
				return this;
			}

			public Builder clearSize() {
				result.hasSize = false;
				result.size_ = 0;
				return this;
			}
		}

		static {
			ConversationProtos.internalForceInit();
		}
	}

	/**
	 * Response bundling an optional Common block with a repeated list of Conversation records
	 * under field 2.
	 */
	public static final class ListConversationResponse extends GeneratedMessageLite {
		private static final ListConversationResponse defaultInstance = new ListConversationResponse();

		public static ListConversationResponse getDefaultInstance() {
			return defaultInstance;
		}

		public ListConversationResponse getDefaultInstanceForType() {
			return defaultInstance;
		}

		private ListConversationResponse() {
			// initFields covers only commonInfo; the list field already has its own initializer.
			initFields();
		}

		private void initFields() {
			commonInfo_ = CommonProtos.Common.getDefaultInstance();
		}

		public static final int COMMONINFO_FIELD_NUMBER = 1;
		private boolean hasCommonInfo;
		private CommonProtos.Common commonInfo_;

		public boolean hasCommonInfo() {
			return hasCommonInfo;
		}

		public CommonProtos.Common getCommonInfo() {
			return commonInfo_;
		}

		public static final int LISTCONVERSATIONS_FIELD_NUMBER = 2;
		/**
		 * Starts as the shared immutable empty list; the builder swaps in an ArrayList on first
		 * add and buildPartial wraps it read-only, so a built response's list cannot be modified.
		 */
		private List<Conversation> listConversations_ = Collections.emptyList();

		public List<Conversation> getListConversationsList() {
			// Returns the stored list itself; on a built message that is either the shared empty
			// list or a read-only wrapper.
			return listConversations_;
		}

		public int getListConversationsCount() {
			return listConversations_.size();
		}

		public Conversation getListConversations(int index) {
			// Throws IndexOutOfBoundsException for an index outside 0 to count - 1, as List.get
			// does.
			return listConversations_.get(index);
		}

		@Override
		public final boolean isInitialized() {
			// Valid only if a present Common and every listed Conversation are valid; one bad
			// element fails the whole response.
			if (hasCommonInfo()) {
				if (!getCommonInfo().isInitialized()) {
					return false;
				}
			}
			for (Conversation element : getListConversationsList()) {
				if (!element.isInitialized()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (hasCommonInfo()) {
				output.writeMessage(1, getCommonInfo());
			}
			// Each element becomes its own field-2 record with its own length prefix; list order
			// is kept on the wire.
			for (Conversation element : getListConversationsList()) {
				output.writeMessage(2, element);
			}
		}

		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (hasCommonInfo()) {
				size += CodedOutputStream.computeMessageSize(1, getCommonInfo());
			}
			// Example: two Conversations of 10 and 200 bytes cost (1 + 1 + 10) + (1 + 2 + 200) =
			// 215 bytes, since a 200-byte length needs a 2-byte varint.
			for (Conversation element : getListConversationsList()) {
				size += CodedOutputStream.computeMessageSize(2, element);
			}
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * All overloads build through newBuilder, mergeFrom and buildParsed, so every listed
		 * Conversation is checked before the response is returned.
		 */
		public static ListConversationResponse parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ListConversationResponse parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ListConversationResponse parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ListConversationResponse parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ListConversationResponse parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ListConversationResponse parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ListConversationResponse parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static ListConversationResponse parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ListConversationResponse parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ListConversationResponse parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(ListConversationResponse prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Owns one mutable response; its list field is replaced by an ArrayList as soon as
		 * anything is added.
		 */
		public static final class Builder extends
				GeneratedMessageLite.Builder<ListConversationResponse, Builder> {
			private ListConversationResponse result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new ListConversationResponse();
				return builder;
			}

			protected ListConversationResponse internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new ListConversationResponse();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public ListConversationResponse getDefaultInstanceForType() {
				return ListConversationResponse.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public ListConversationResponse build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private ListConversationResponse buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public ListConversationResponse buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				// Compared by identity with the shared empty list: that one is already immutable
				// and is left as is, while an ArrayList gets wrapped read-only.
				if (result.listConversations_ != Collections.EMPTY_LIST) {
					result.listConversations_ = Collections
							.unmodifiableList(result.listConversations_);
				}
				ListConversationResponse returnMe = result;
				// Clearing result means later adds through this builder cannot reach the list now
				// owned by the returned message.
				result = null;
				return returnMe;
			}

			/**
			 * Lists concatenate: other's conversations are appended after any already present,
			 * never replacing them; commonInfo is merged.
			 */
			public Builder mergeFrom(ListConversationResponse other) {
				if (other == ListConversationResponse.getDefaultInstance())
					return this;
				if (other.hasCommonInfo()) {
					mergeCommonInfo(other.getCommonInfo());
				}
				if (!other.listConversations_.isEmpty()) {
					// The shared empty list refuses additions, so an empty list is swapped for a
					// fresh ArrayList before appending.
					if (result.listConversations_.isEmpty()) {
						result.listConversations_ = new ArrayList<Conversation>();
					}
					result.listConversations_.addAll(other.listConversations_);
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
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
					// 10 = field 1, length-delimited; a repeated commonInfo merges onto the one
					// already read.
					case 10: {
						CommonProtos.Common.Builder subBuilder = CommonProtos.Common.newBuilder();
						if (hasCommonInfo()) {
							subBuilder.mergeFrom(getCommonInfo());
						}
						input.readMessage(subBuilder, extensionRegistry);
						setCommonInfo(subBuilder.buildPartial());
						break;
					}
					// 18 = (2 << 3) | 2. Each occurrence adds one new Conversation, unlike field 1
					// where repeats merge.
					case 18: {
						Conversation.Builder subBuilder = Conversation.newBuilder();
						input.readMessage(subBuilder, extensionRegistry);
						// The element's own initialization is not checked here; buildParsed checks
						// all elements through isInitialized.
						addListConversations(subBuilder.buildPartial());
						break;
					}
					}
				}
			}

			public boolean hasCommonInfo() {
				return result.hasCommonInfo();
			}

			public CommonProtos.Common getCommonInfo() {
				return result.getCommonInfo();
			}

			public Builder setCommonInfo(CommonProtos.Common value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasCommonInfo = true;
				result.commonInfo_ = value;
				return this;
			}

			public Builder setCommonInfo(CommonProtos.Common.Builder builderForValue) {
				result.hasCommonInfo = true;
				result.commonInfo_ = builderForValue.build();
				return this;
			}

			public Builder mergeCommonInfo(CommonProtos.Common value) {
				if (result.hasCommonInfo()
						&& result.commonInfo_ != CommonProtos.Common.getDefaultInstance()) {
					result.commonInfo_ = CommonProtos.Common.newBuilder(result.commonInfo_)
							.mergeFrom(value).buildPartial();
				} else {
					result.commonInfo_ = value;
				}
				result.hasCommonInfo = true;
				return this;
			}

			public Builder clearCommonInfo() {
				result.hasCommonInfo = false;
				result.commonInfo_ = CommonProtos.Common.getDefaultInstance();
				return this;
			}

			public List<Conversation> getListConversationsList() {
				// Read-only view over the live list: it reflects later adds but cannot be used to
				// change them.
				return Collections.unmodifiableList(result.listConversations_);
			}

			public int getListConversationsCount() {
				return result.getListConversationsCount();
			}

			public Conversation getListConversations(int index) {
				return result.getListConversations(index);
			}

			/**
			 * Replaces an existing element only; the list does not grow, so index must be below
			 * getListConversationsCount().
			 */
			public Builder setListConversations(int index, Conversation value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.listConversations_.set(index, value);
				return this;
			}

			public Builder setListConversations(int index,
					Conversation.Builder builderForValue) {
				result.listConversations_.set(index, builderForValue.build());
				return this;
			}

			/**
			 * Appends at the end; duplicates are kept as separate entries and are written twice.
			 */
			public Builder addListConversations(Conversation value) {
				if (value == null) {
					throw new NullPointerException();
				}
				if (result.listConversations_.isEmpty()) {
					result.listConversations_ = new ArrayList<Conversation>();
				}
				result.listConversations_.add(value);
				return this;
			}

			public Builder addListConversations(Conversation.Builder builderForValue) {
				if (result.listConversations_.isEmpty()) {
					result.listConversations_ = new ArrayList<Conversation>();
				}
				result.listConversations_.add(builderForValue.build());
				return this;
			}

			/**
			 * Appends all values in iteration order through the base builder's helper.
			 */
			public Builder addAllListConversations(Iterable<? extends Conversation> values) {
				if (result.listConversations_.isEmpty()) {
					result.listConversations_ = new ArrayList<Conversation>();
				}
				super.addAll(values, result.listConversations_);
				return this;
			}

			public Builder clearListConversations() {
				// Puts back the shared empty list rather than clearing in place, so the next add
				// allocates a new ArrayList.
				result.listConversations_ = Collections.emptyList();
				return this;
			}
		}

		static {
			// Ties initialization of this class to ConversationProtos.
			ConversationProtos.internalForceInit();
		}
	}

	/**
	 * Request carrying a single optional string under field 1 and nothing else.
	 */
	public static final class GetConversationRequest extends GeneratedMessageLite {
		private static final GetConversationRequest defaultInstance = new GetConversationRequest();

		public static GetConversationRequest getDefaultInstance() {
			return defaultInstance;
		}

		public GetConversationRequest getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final int CONVERSATIONID_FIELD_NUMBER = 1;
		private boolean hasConversationId;
		/**
		 * Has a declaration initializer, so this class needs no initFields step.
		 */
		private String conversationId_ = "";

		public boolean hasConversationId() {
			return hasConversationId;
		}

		public String getConversationId() {
			return conversationId_;
		}

		@Override
		public final boolean isInitialized() {
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (hasConversationId()) {
				output.writeString(1, getConversationId());
			}
		}

		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (hasConversationId()) {
				// Example: an id of 5 ASCII characters costs 1 tag byte, 1 length byte and 5 data
				// bytes, 7 in all.
				size += CodedOutputStream.computeStringSize(1, getConversationId());
			}
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * Parsing never fails the initialization check here, only on malformed bytes.
		 */
		public static GetConversationRequest parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static GetConversationRequest parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static GetConversationRequest parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static GetConversationRequest parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static GetConversationRequest parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static GetConversationRequest parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static GetConversationRequest parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static GetConversationRequest parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static GetConversationRequest parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static GetConversationRequest parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(GetConversationRequest prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<GetConversationRequest, Builder> {
			private GetConversationRequest result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new GetConversationRequest();
				return builder;
			}

			protected GetConversationRequest internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new GetConversationRequest();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public GetConversationRequest getDefaultInstanceForType() {
				return GetConversationRequest.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public GetConversationRequest build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private GetConversationRequest buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public GetConversationRequest buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				GetConversationRequest returnMe = result;
				result = null;
				return returnMe;
			}

			/**
			 * The id is copied only when other has it flagged; an unset id in other leaves this
			 * builder's id alone.
			 */
			public Builder mergeFrom(GetConversationRequest other) {
				if (other == GetConversationRequest.getDefaultInstance())
					return this;
				if (other.hasConversationId()) {
					setConversationId(other.getConversationId());
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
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
					// 10 = (1 << 3) | 2; a repeated occurrence replaces the earlier string.
					case 10: {
						setConversationId(input.readString());
						break;
					}
					}
				}
			}

			public boolean hasConversationId() {
				return result.hasConversationId();
			}

			public String getConversationId() {
				return result.getConversationId();
			}

			/**
			 * Null is rejected so a built request never holds a null id.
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
				// Clears presence and restores the default value, so the field is omitted again.
				result.conversationId_ = getDefaultInstance().getConversationId();
				return this;
			}
		}

		static {
			ConversationProtos.internalForceInit();
		}
	}

	/**
	 * Response with two optional sub-messages, a Common block and one Conversation; both are
	 * checked by isInitialized and both merge when repeated.
	 */
	public static final class GetConversationResponse extends GeneratedMessageLite {
		private static final GetConversationResponse defaultInstance = new GetConversationResponse();

		public static GetConversationResponse getDefaultInstance() {
			return defaultInstance;
		}

		public GetConversationResponse getDefaultInstanceForType() {
			return defaultInstance;
		}

		private GetConversationResponse() {
			initFields();
		}

		/**
		 * Both message-typed fields get default instances, so neither getter returns null while
		 * unset.
		 */
		private void initFields() {
			commonInfo_ = CommonProtos.Common.getDefaultInstance();
			conversationInfo_ = Conversation.getDefaultInstance();
		}

		public static final int COMMONINFO_FIELD_NUMBER = 1;
		private boolean hasCommonInfo;
		private CommonProtos.Common commonInfo_;

		public boolean hasCommonInfo() {
			return hasCommonInfo;
		}

		public CommonProtos.Common getCommonInfo() {
			return commonInfo_;
		}

		public static final int CONVERSATIONINFO_FIELD_NUMBER = 2;
		private boolean hasConversationInfo;
		private Conversation conversationInfo_;

		public boolean hasConversationInfo() {
			return hasConversationInfo;
		}

		public Conversation getConversationInfo() {
			return conversationInfo_;
		}

		@Override
		public final boolean isInitialized() {
			if (hasCommonInfo()) {
				if (!getCommonInfo().isInitialized()) {
					return false;
				}
			}
			// A present Conversation must itself be valid, which in turn depends on its
			// latestMessage.
			if (hasConversationInfo()) {
				if (!getConversationInfo().isInitialized()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (hasCommonInfo()) {
				output.writeMessage(1, getCommonInfo());
			}
			if (hasConversationInfo()) {
				// The Conversation is nested as field 2 with its own length prefix after the
				// Common block.
				output.writeMessage(2, getConversationInfo());
			}
		}

		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (hasCommonInfo()) {
				size += CodedOutputStream.computeMessageSize(1, getCommonInfo());
			}
			if (hasConversationInfo()) {
				// Includes the nested Conversation's full size, which computes and caches that
				// size too.
				size += CodedOutputStream.computeMessageSize(2, getConversationInfo());
			}
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * buildParsed rejects the response when either present sub-message is invalid.
		 */
		public static GetConversationResponse parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static GetConversationResponse parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static GetConversationResponse parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static GetConversationResponse parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static GetConversationResponse parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static GetConversationResponse parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static GetConversationResponse parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static GetConversationResponse parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static GetConversationResponse parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static GetConversationResponse parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(GetConversationResponse prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<GetConversationResponse, Builder> {
			private GetConversationResponse result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new GetConversationResponse();
				return builder;
			}

			protected GetConversationResponse internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new GetConversationResponse();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public GetConversationResponse getDefaultInstanceForType() {
				return GetConversationResponse.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public GetConversationResponse build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private GetConversationResponse buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public GetConversationResponse buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				GetConversationResponse returnMe = result;
				result = null;
				return returnMe;
			}

			/**
			 * Both sub-messages are merged field by field, not replaced.
			 */
			public Builder mergeFrom(GetConversationResponse other) {
				if (other == GetConversationResponse.getDefaultInstance())
					return this;
				if (other.hasCommonInfo()) {
					mergeCommonInfo(other.getCommonInfo());
				}
				if (other.hasConversationInfo()) {
					mergeConversationInfo(other.getConversationInfo());
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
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
					case 10: {
						CommonProtos.Common.Builder subBuilder = CommonProtos.Common.newBuilder();
						if (hasCommonInfo()) {
							subBuilder.mergeFrom(getCommonInfo());
						}
						input.readMessage(subBuilder, extensionRegistry);
						setCommonInfo(subBuilder.buildPartial());
						break;
					}
					// 18 = (2 << 3) | 2. A second occurrence merges into the Conversation already
					// read, so its flagged fields override and its latestMessage merges in turn.
					case 18: {
						Conversation.Builder subBuilder = Conversation.newBuilder();
						if (hasConversationInfo()) {
							subBuilder.mergeFrom(getConversationInfo());
						}
						input.readMessage(subBuilder, extensionRegistry);
						setConversationInfo(subBuilder.buildPartial());
						break;
					}
					}
				}
			}

			public boolean hasCommonInfo() {
				return result.hasCommonInfo();
			}

			public CommonProtos.Common getCommonInfo() {
				return result.getCommonInfo();
			}

			public Builder setCommonInfo(CommonProtos.Common value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasCommonInfo = true;
				result.commonInfo_ = value;
				return this;
			}

			public Builder setCommonInfo(CommonProtos.Common.Builder builderForValue) {
				result.hasCommonInfo = true;
				result.commonInfo_ = builderForValue.build();
				return this;
			}

			public Builder mergeCommonInfo(CommonProtos.Common value) {
				if (result.hasCommonInfo()
						&& result.commonInfo_ != CommonProtos.Common.getDefaultInstance()) {
					result.commonInfo_ = CommonProtos.Common.newBuilder(result.commonInfo_)
							.mergeFrom(value).buildPartial();
				} else {
					result.commonInfo_ = value;
				}
				result.hasCommonInfo = true;
				return this;
			}

			public Builder clearCommonInfo() {
				result.hasCommonInfo = false;
				result.commonInfo_ = CommonProtos.Common.getDefaultInstance();
				return this;
			}

			public boolean hasConversationInfo() {
				return result.hasConversationInfo();
			}

			public Conversation getConversationInfo() {
				return result.getConversationInfo();
			}

			public Builder setConversationInfo(Conversation value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasConversationInfo = true;
				result.conversationInfo_ = value;
				return this;
			}

			public Builder setConversationInfo(Conversation.Builder builderForValue) {
				result.hasConversationInfo = true;
				result.conversationInfo_ = builderForValue.build();
				return this;
			}

			/**
			 * Delegates to Conversation.Builder.mergeFrom, so that method's rules apply: flagged
			 * fields win and latestMessage merges.
			 */
			public Builder mergeConversationInfo(Conversation value) {
				if (result.hasConversationInfo()
						&& result.conversationInfo_ != Conversation.getDefaultInstance()) {
					result.conversationInfo_ = Conversation.newBuilder(result.conversationInfo_)
							.mergeFrom(value).buildPartial();
				} else {
					result.conversationInfo_ = value;
				}
				result.hasConversationInfo = true;
				return this;
			}

			public Builder clearConversationInfo() {
				result.hasConversationInfo = false;
				// Restores the Conversation default instance so the getter stays non-null.
				result.conversationInfo_ = Conversation.getDefaultInstance();
				return this;
			}
		}

		static {
			// Ties initialization of this class to ConversationProtos.
			ConversationProtos.internalForceInit();
		}
	}

	/**
	 * Request holding only a repeated list of strings under field 1; there is no presence flag,
	 * and an empty list simply writes nothing.
	 */
	public static final class RemoveConversationsRequest extends GeneratedMessageLite {
		private static final RemoveConversationsRequest defaultInstance = new RemoveConversationsRequest();

		public static RemoveConversationsRequest getDefaultInstance() {
			return defaultInstance;
		}

		public RemoveConversationsRequest getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final int CONVERSATIONID_FIELD_NUMBER = 1;
		/**
		 * Starts as the shared immutable empty list and becomes an ArrayList only when the builder
		 * adds the first id.
		 */
		private List<String> conversationId_ = Collections.emptyList();

		public List<String> getConversationIdList() {
			return conversationId_;
		}

		public int getConversationIdCount() {
			return conversationId_.size();
		}

		public String getConversationId(int index) {
			return conversationId_.get(index);
		}

		@Override
		public final boolean isInitialized() {
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			// Each string becomes its own tag-10 record; order is preserved and duplicates are
			// written twice.
			for (String element : getConversationIdList()) {
				output.writeString(1, element);
			}
		}

		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			{
				// Strings are summed without tags first, then one byte per element is added for
				// the tag, since field 1 with wire type 2 encodes as the single byte 10.
				int dataSize = 0;
				for (String element : getConversationIdList()) {
					dataSize += CodedOutputStream
							.computeStringSizeNoTag(element);
				}
				size += dataSize;
				// Example: ids "ab" and "xyz" give data sizes 1 + 2 and 1 + 3, 7 bytes, plus 2 tag
				// bytes, 9 in total.
				size += 1 * getConversationIdList().size();
			}
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * The parsed id list keeps wire order, duplicates included.
		 */
		public static RemoveConversationsRequest parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static RemoveConversationsRequest parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static RemoveConversationsRequest parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static RemoveConversationsRequest parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static RemoveConversationsRequest parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static RemoveConversationsRequest parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static RemoveConversationsRequest parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static RemoveConversationsRequest parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static RemoveConversationsRequest parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static RemoveConversationsRequest parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(RemoveConversationsRequest prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<RemoveConversationsRequest, Builder> {
			private RemoveConversationsRequest result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new RemoveConversationsRequest();
				return builder;
			}

			protected RemoveConversationsRequest internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new RemoveConversationsRequest();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public RemoveConversationsRequest getDefaultInstanceForType() {
				return RemoveConversationsRequest.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public RemoveConversationsRequest build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private RemoveConversationsRequest buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public RemoveConversationsRequest buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				// Wraps the ArrayList read-only; the shared empty list is recognised by identity
				// and left as is.
				if (result.conversationId_ != Collections.EMPTY_LIST) {
					result.conversationId_ = Collections
							.unmodifiableList(result.conversationId_);
				}
				RemoveConversationsRequest returnMe = result;
				result = null;
				return returnMe;
			}

			public Builder mergeFrom(RemoveConversationsRequest other) {
				if (other == RemoveConversationsRequest.getDefaultInstance())
					return this;
				// Appends other's ids after the existing ones; nothing is deduplicated.
				if (!other.conversationId_.isEmpty()) {
					if (result.conversationId_.isEmpty()) {
						result.conversationId_ = new ArrayList<String>();
					}
					result.conversationId_.addAll(other.conversationId_);
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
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
					// Each tag-10 occurrence appends one id, so a list of n ids arrives as n
					// records.
					case 10: {
						addConversationId(input.readString());
						break;
					}
					}
				}
			}

			public List<String> getConversationIdList() {
				// Read-only view of the live list; it sees later adds.
				return Collections.unmodifiableList(result.conversationId_);
			}

			public int getConversationIdCount() {
				return result.getConversationIdCount();
			}

			public String getConversationId(int index) {
				return result.getConversationId(index);
			}

			/**
			 * Only replaces an existing entry; index must already be below
			 * getConversationIdCount().
			 */
			public Builder setConversationId(int index, String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.conversationId_.set(index, value);
				return this;
			}

			/**
			 * Null is rejected before the list is touched, so a failed add leaves the list
			 * unchanged.
			 */
			public Builder addConversationId(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				if (result.conversationId_.isEmpty()) {
					result.conversationId_ = new ArrayList<String>();
				}
				result.conversationId_.add(value);
				return this;
			}

			/**
			 * Appends every value in iteration order after the existing ids.
			 */
			public Builder addAllConversationId(Iterable<? extends String> values) {
				if (result.conversationId_.isEmpty()) {
					result.conversationId_ = new ArrayList<String>();
				}
				super.addAll(values, result.conversationId_);
				return this;
			}

			public Builder clearConversationId() {
				// Restores the shared empty list; the next add allocates a fresh ArrayList.
				result.conversationId_ = Collections.emptyList();
				return this;
			}
		}

		static {
			ConversationProtos.internalForceInit();
		}
	}

	/**
	 * Same wire layout as RemoveConversationsRequest, a single repeated string field 1, but a
	 * separate type with its own builder.
	 */
	public static final class ResetConversationUnreadRequest extends GeneratedMessageLite {
		private static final ResetConversationUnreadRequest defaultInstance = new ResetConversationUnreadRequest();

		public static ResetConversationUnreadRequest getDefaultInstance() {
			return defaultInstance;
		}

		public ResetConversationUnreadRequest getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final int CONVERSATIONID_FIELD_NUMBER = 1;
		/**
		 * Shared immutable empty list until the builder's first add replaces it.
		 */
		private List<String> conversationId_ = Collections.emptyList();

		public List<String> getConversationIdList() {
			return conversationId_;
		}

		public int getConversationIdCount() {
			return conversationId_.size();
		}

		public String getConversationId(int index) {
			return conversationId_.get(index);
		}

		@Override
		public final boolean isInitialized() {
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			// Writes one record per id in list order; an empty list produces zero bytes.
			for (String element : getConversationIdList()) {
				output.writeString(1, element);
			}
		}

		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			{
				int dataSize = 0;
				for (String element : getConversationIdList()) {
					dataSize += CodedOutputStream
							.computeStringSizeNoTag(element);
				}
				size += dataSize;
				// One tag byte per element because tag 10 fits in a single byte; three ids
				// therefore add 3 bytes on top of their length-prefixed data.
				size += 1 * getConversationIdList().size();
			}
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * Parsing collects every field-1 string in order; unknown fields are skipped.
		 */
		public static ResetConversationUnreadRequest parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ResetConversationUnreadRequest parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ResetConversationUnreadRequest parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ResetConversationUnreadRequest parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ResetConversationUnreadRequest parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ResetConversationUnreadRequest parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ResetConversationUnreadRequest parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static ResetConversationUnreadRequest parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ResetConversationUnreadRequest parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ResetConversationUnreadRequest parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(ResetConversationUnreadRequest prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<ResetConversationUnreadRequest, Builder> {
			private ResetConversationUnreadRequest result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new ResetConversationUnreadRequest();
				return builder;
			}

			protected ResetConversationUnreadRequest internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new ResetConversationUnreadRequest();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public ResetConversationUnreadRequest getDefaultInstanceForType() {
				return ResetConversationUnreadRequest.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public ResetConversationUnreadRequest build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private ResetConversationUnreadRequest buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public ResetConversationUnreadRequest buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				// Only a list the builder allocated gets wrapped; the untouched shared empty list
				// is already immutable.
				if (result.conversationId_ != Collections.EMPTY_LIST) {
					result.conversationId_ = Collections
							.unmodifiableList(result.conversationId_);
				}
				ResetConversationUnreadRequest returnMe = result;
				result = null;
				return returnMe;
			}

			public Builder mergeFrom(ResetConversationUnreadRequest other) {
				if (other == ResetConversationUnreadRequest.getDefaultInstance())
					return this;
				// Concatenates id lists; merging a request into itself would duplicate every id.
				if (!other.conversationId_.isEmpty()) {
					if (result.conversationId_.isEmpty()) {
						result.conversationId_ = new ArrayList<String>();
					}
					result.conversationId_.addAll(other.conversationId_);
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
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
					// 10 = (1 << 3) | 2; each occurrence adds one string.
					case 10: {
						addConversationId(input.readString());
						break;
					}
					}
				}
			}

			public List<String> getConversationIdList() {
				return Collections.unmodifiableList(result.conversationId_);
			}

			public int getConversationIdCount() {
				return result.getConversationIdCount();
			}

			public String getConversationId(int index) {
				return result.getConversationId(index);
			}

			/**
			 * Replacement in place; an out-of-range index is not turned into an append.
			 */
			public Builder setConversationId(int index, String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.conversationId_.set(index, value);
				return this;
			}

			/**
			 * Lazily switches from the shared empty list to an ArrayList on the first add.
			 */
			public Builder addConversationId(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				if (result.conversationId_.isEmpty()) {
					result.conversationId_ = new ArrayList<String>();
				}
				result.conversationId_.add(value);
				return this;
			}

			public Builder addAllConversationId(Iterable<? extends String> values) {
				if (result.conversationId_.isEmpty()) {
					result.conversationId_ = new ArrayList<String>();
				}
				super.addAll(values, result.conversationId_);
				return this;
			}

			public Builder clearConversationId() {
				// Clears by swapping in the shared empty list rather than emptying the ArrayList.
				result.conversationId_ = Collections.emptyList();
				return this;
			}
		}

		static {
			// Ties initialization of this class to ConversationProtos.
			ConversationProtos.internalForceInit();
		}
	}

	/**
	 * Response with only an optional Common block under field 1.
	 */
	public static final class ResetConversationUnreadResponse extends GeneratedMessageLite {
		private static final ResetConversationUnreadResponse defaultInstance = new ResetConversationUnreadResponse();

		public static ResetConversationUnreadResponse getDefaultInstance() {
			return defaultInstance;
		}

		public ResetConversationUnreadResponse getDefaultInstanceForType() {
			return defaultInstance;
		}

		private ResetConversationUnreadResponse() {
			initFields();
		}

		private void initFields() {
			// Gives commonInfo the Common default instance so its getter is never null.
			commonInfo_ = CommonProtos.Common.getDefaultInstance();
		}

		public static final int COMMONINFO_FIELD_NUMBER = 1;
		private boolean hasCommonInfo;
		private CommonProtos.Common commonInfo_;

		public boolean hasCommonInfo() {
			return hasCommonInfo;
		}

		public CommonProtos.Common getCommonInfo() {
			return commonInfo_;
		}

		@Override
		public final boolean isInitialized() {
			// Valid unless a present Common reports itself uninitialized.
			if (hasCommonInfo()) {
				if (!getCommonInfo().isInitialized()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (hasCommonInfo()) {
				// Nothing is written when commonInfo is unset, even though the getter returns the
				// default instance.
				output.writeMessage(1, getCommonInfo());
			}
		}

		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (hasCommonInfo()) {
				// Counts tag, length prefix and the Common block's own size.
				size += CodedOutputStream.computeMessageSize(1, getCommonInfo());
			}
			memoizedSerializedSize = size;
			return size;
		}

		public static ResetConversationUnreadResponse parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ResetConversationUnreadResponse parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ResetConversationUnreadResponse parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ResetConversationUnreadResponse parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ResetConversationUnreadResponse parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ResetConversationUnreadResponse parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ResetConversationUnreadResponse parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static ResetConversationUnreadResponse parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ResetConversationUnreadResponse parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ResetConversationUnreadResponse parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(ResetConversationUnreadResponse prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<ResetConversationUnreadResponse, Builder> {
			private ResetConversationUnreadResponse result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new ResetConversationUnreadResponse();
				return builder;
			}

			protected ResetConversationUnreadResponse internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new ResetConversationUnreadResponse();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public ResetConversationUnreadResponse getDefaultInstanceForType() {
				return ResetConversationUnreadResponse.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public ResetConversationUnreadResponse build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private ResetConversationUnreadResponse buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public ResetConversationUnreadResponse buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				ResetConversationUnreadResponse returnMe = result;
				result = null;
				return returnMe;
			}

			public Builder mergeFrom(ResetConversationUnreadResponse other) {
				if (other == ResetConversationUnreadResponse.getDefaultInstance())
					return this;
				// commonInfo from other is merged onto any value already present.
				if (other.hasCommonInfo()) {
					mergeCommonInfo(other.getCommonInfo());
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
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
					// 10 = field 1, length-delimited; repeats merge onto the block already read.
					case 10: {
						CommonProtos.Common.Builder subBuilder = CommonProtos.Common.newBuilder();
						if (hasCommonInfo()) {
							subBuilder.mergeFrom(getCommonInfo());
						}
						input.readMessage(subBuilder, extensionRegistry);
						setCommonInfo(subBuilder.buildPartial());
						break;
					}
					}
				}
			}

			public boolean hasCommonInfo() {
				return result.hasCommonInfo();
			}

			public CommonProtos.Common getCommonInfo() {
				return result.getCommonInfo();
			}

			public Builder setCommonInfo(CommonProtos.Common value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasCommonInfo = true;
				result.commonInfo_ = value;
				return this;
			}

			public Builder setCommonInfo(CommonProtos.Common.Builder builderForValue) {
				result.hasCommonInfo = true;
				result.commonInfo_ = builderForValue.build();
				return this;
			}

			/**
			 * Merges field by field only when a non-default block is present; otherwise the given
			 * object is stored directly.
			 */
			public Builder mergeCommonInfo(CommonProtos.Common value) {
				if (result.hasCommonInfo()
						&& result.commonInfo_ != CommonProtos.Common.getDefaultInstance()) {
					result.commonInfo_ = CommonProtos.Common.newBuilder(result.commonInfo_)
							.mergeFrom(value).buildPartial();
				} else {
					result.commonInfo_ = value;
				}
				result.hasCommonInfo = true;
				return this;
			}

			public Builder clearCommonInfo() {
				result.hasCommonInfo = false;
				// Resets to the Common default instance and clears the flag.
				result.commonInfo_ = CommonProtos.Common.getDefaultInstance();
				return this;
			}
		}

		static {
			ConversationProtos.internalForceInit();
		}
	}

	/**
	 * Request with an optional string, a 64-bit id, a bool and a 32-bit size, fields 1 to 4; none
	 * is required.
	 */
	public static final class ListMessagesRequest extends GeneratedMessageLite {
		private static final ListMessagesRequest defaultInstance = new ListMessagesRequest();

		public static ListMessagesRequest getDefaultInstance() {
			return defaultInstance;
		}

		public ListMessagesRequest getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final int CONVERSATIONID_FIELD_NUMBER = 1;
		private boolean hasConversationId;
		private String conversationId_ = "";

		public boolean hasConversationId() {
			return hasConversationId;
		}

		public String getConversationId() {
			return conversationId_;
		}

		public static final int MESSAGEID_FIELD_NUMBER = 2;
		private boolean hasMessageId;
		private long messageId_ = 0L;

		public boolean hasMessageId() {
			return hasMessageId;
		}

		public long getMessageId() {
			return messageId_;
		}

		public static final int ISNEXT_FIELD_NUMBER = 3;
		private boolean hasIsNext;
		/**
		 * Flag and value are kept apart, so an explicit false is distinguishable from unset and is
		 * still written.
		 */
		private boolean isNext_ = false;

		public boolean hasIsNext() {
			return hasIsNext;
		}

		public boolean getIsNext() {
			return isNext_;
		}

		public static final int SIZE_FIELD_NUMBER = 4;
		private boolean hasSize;
		private int size_ = 0;

		public boolean hasSize() {
			return hasSize;
		}

		public int getSize() {
			return size_;
		}

		@Override
		public final boolean isInitialized() {
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (hasConversationId()) {
				output.writeString(1, getConversationId());
			}
			if (hasMessageId()) {
				output.writeInt64(2, getMessageId());
			}
			if (hasIsNext()) {
				output.writeBool(3, getIsNext());
			}
			if (hasSize()) {
				output.writeInt32(4, getSize());
			}
		}

		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (hasConversationId()) {
				size += CodedOutputStream.computeStringSize(1, getConversationId());
			}
			if (hasMessageId()) {
				// Example: messageId 1 costs 1 tag byte plus 1 varint byte; a negative id costs 1
				// plus 10.
				size += CodedOutputStream.computeInt64Size(2, getMessageId());
			}
			if (hasIsNext()) {
				// A bool always adds 2 bytes when flagged.
				size += CodedOutputStream.computeBoolSize(3, getIsNext());
			}
			if (hasSize()) {
				size += CodedOutputStream.computeInt32Size(4, getSize());
			}
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * Parsing fails only on malformed bytes, never on the initialization check.
		 */
		public static ListMessagesRequest parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ListMessagesRequest parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ListMessagesRequest parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ListMessagesRequest parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ListMessagesRequest parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ListMessagesRequest parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ListMessagesRequest parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static ListMessagesRequest parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ListMessagesRequest parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ListMessagesRequest parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(ListMessagesRequest prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<ListMessagesRequest, Builder> {
			private ListMessagesRequest result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new ListMessagesRequest();
				return builder;
			}

			protected ListMessagesRequest internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new ListMessagesRequest();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public ListMessagesRequest getDefaultInstanceForType() {
				return ListMessagesRequest.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public ListMessagesRequest build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private ListMessagesRequest buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public ListMessagesRequest buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				ListMessagesRequest returnMe = result;
				result = null;
				return returnMe;
			}

			/**
			 * Every flagged field of other overwrites this builder's value.
			 */
			public Builder mergeFrom(ListMessagesRequest other) {
				if (other == ListMessagesRequest.getDefaultInstance())
					return this;
				if (other.hasConversationId()) {
					setConversationId(other.getConversationId());
				}
				if (other.hasMessageId()) {
					setMessageId(other.getMessageId());
				}
				if (other.hasIsNext()) {
					setIsNext(other.getIsNext());
				}
				if (other.hasSize()) {
					setSize(other.getSize());
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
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
					case 10: {
						setConversationId(input.readString());
						break;
					}
					// 16 = (2 << 3) | 0, messageId as a varint int64.
					case 16: {
						setMessageId(input.readInt64());
						break;
					}
					// 24 = (3 << 3) | 0 for the bool; 32 below is field 4 as a varint int32.
					case 24: {
						setIsNext(input.readBool());
						break;
					}
					case 32: {
						setSize(input.readInt32());
						break;
					}
					}
				}
			}

			public boolean hasConversationId() {
				return result.hasConversationId();
			}

			public String getConversationId() {
				return result.getConversationId();
			}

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
				result.conversationId_ = getDefaultInstance().getConversationId();
				return this;
			}

			public boolean hasMessageId() {
				return result.hasMessageId();
			}

			public long getMessageId() {
				return result.getMessageId();
			}

			public Builder setMessageId(long value) {
				result.hasMessageId = true;
				result.messageId_ = value;
				return this;
			}

			public Builder clearMessageId() {
				result.hasMessageId = false;
				result.messageId_ = 0L;
				return this;
			}

			public boolean hasIsNext() {
				return result.hasIsNext();
			}

			public boolean getIsNext() {
				return result.getIsNext();
			}

			/**
			 * Setting false still raises the flag, so field 3 is written with value false.
			 */
			public Builder setIsNext(boolean value) {
				result.hasIsNext = true;
				result.isNext_ = value;
				return this;
			}

			public Builder clearIsNext() {
				result.hasIsNext = false;
				result.isNext_ = false;
				return this;
			}

			public boolean hasSize() {
				return result.hasSize();
			}

			public int getSize() {
				return result.getSize();
			}

			/**
			 * The size is stored unchecked; zero and negative values are kept and written.
			 */
			public Builder setSize(int value) {
				result.hasSize = true;
				result.size_ = value;
				return this;
			}

			public Builder clearSize() {
				result.hasSize = false;
				result.size_ = 0;
				return this;
			}
		}

		static {
			// Ties initialization of this class to ConversationProtos.
			ConversationProtos.internalForceInit();
		}
	}

	/**
	 * Response bundling an optional Common block with a repeated list of Message entries under
	 * field 2.
	 */
	public static final class ListMessagesResponse extends GeneratedMessageLite {
		private static final ListMessagesResponse defaultInstance = new ListMessagesResponse();

		public static ListMessagesResponse getDefaultInstance() {
			return defaultInstance;
		}

		public ListMessagesResponse getDefaultInstanceForType() {
			return defaultInstance;
		}

		private ListMessagesResponse() {
			initFields();
		}

		private void initFields() {
			commonInfo_ = CommonProtos.Common.getDefaultInstance();
		}

		public static final int COMMONINFO_FIELD_NUMBER = 1;
		private boolean hasCommonInfo;
		private CommonProtos.Common commonInfo_;

		public boolean hasCommonInfo() {
			return hasCommonInfo;
		}

		public CommonProtos.Common getCommonInfo() {
			return commonInfo_;
		}

		public static final int MESSAGES_FIELD_NUMBER = 2;
		/**
		 * Shared immutable empty list until the builder first adds a Message.
		 */
		private List<Message> messages_ = Collections.emptyList();

		public List<Message> getMessagesList() {
			return messages_;
		}

		public int getMessagesCount() {
			return messages_.size();
		}

		public Message getMessages(int index) {
			return messages_.get(index);
		}

		@Override
		public final boolean isInitialized() {
			// Fails if a present Common or any listed Message reports itself uninitialized.
			if (hasCommonInfo()) {
				if (!getCommonInfo().isInitialized()) {
					return false;
				}
			}
			for (Message element : getMessagesList()) {
				if (!element.isInitialized()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (hasCommonInfo()) {
				output.writeMessage(1, getCommonInfo());
			}
			// Each Message becomes its own field-2 record, in list order.
			for (Message element : getMessagesList()) {
				output.writeMessage(2, element);
			}
		}

		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (hasCommonInfo()) {
				size += CodedOutputStream.computeMessageSize(1, getCommonInfo());
			}
			// Adds tag, length prefix and body size per Message; each element's own size is
			// computed along the way.
			for (Message element : getMessagesList()) {
				size += CodedOutputStream.computeMessageSize(2, element);
			}
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * buildParsed checks every parsed Message before the response is returned.
		 */
		public static ListMessagesResponse parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ListMessagesResponse parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ListMessagesResponse parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ListMessagesResponse parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ListMessagesResponse parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ListMessagesResponse parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ListMessagesResponse parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static ListMessagesResponse parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ListMessagesResponse parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ListMessagesResponse parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(ListMessagesResponse prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<ListMessagesResponse, Builder> {
			private ListMessagesResponse result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new ListMessagesResponse();
				return builder;
			}

			protected ListMessagesResponse internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new ListMessagesResponse();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public ListMessagesResponse getDefaultInstanceForType() {
				return ListMessagesResponse.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public ListMessagesResponse build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private ListMessagesResponse buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public ListMessagesResponse buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				// Wraps the list read-only unless it is still the shared empty list.
				if (result.messages_ != Collections.EMPTY_LIST) {
					result.messages_ = Collections
							.unmodifiableList(result.messages_);
				}
				ListMessagesResponse returnMe = result;
				result = null;
				return returnMe;
			}

			public Builder mergeFrom(ListMessagesResponse other) {
				if (other == ListMessagesResponse.getDefaultInstance())
					return this;
				if (other.hasCommonInfo()) {
					mergeCommonInfo(other.getCommonInfo());
				}
				// Appends other's messages after the existing ones; commonInfo is merged.
				if (!other.messages_.isEmpty()) {
					if (result.messages_.isEmpty()) {
						result.messages_ = new ArrayList<Message>();
					}
					result.messages_.addAll(other.messages_);
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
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
					case 10: {
						CommonProtos.Common.Builder subBuilder = CommonProtos.Common.newBuilder();
						if (hasCommonInfo()) {
							subBuilder.mergeFrom(getCommonInfo());
						}
						input.readMessage(subBuilder, extensionRegistry);
						setCommonInfo(subBuilder.buildPartial());
						break;
					}
					// 18 = (2 << 3) | 2. Each occurrence adds a new Message; repeats are never
					// merged together.
					case 18: {
						Message.Builder subBuilder = Message.newBuilder();
						input.readMessage(subBuilder, extensionRegistry);
						addMessages(subBuilder.buildPartial());
						break;
					}
					}
				}
			}

			public boolean hasCommonInfo() {
				return result.hasCommonInfo();
			}

			public CommonProtos.Common getCommonInfo() {
				return result.getCommonInfo();
			}

			public Builder setCommonInfo(CommonProtos.Common value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasCommonInfo = true;
				result.commonInfo_ = value;
				return this;
			}

			public Builder setCommonInfo(CommonProtos.Common.Builder builderForValue) {
				result.hasCommonInfo = true;
				result.commonInfo_ = builderForValue.build();
				return this;
			}

			public Builder mergeCommonInfo(CommonProtos.Common value) {
				if (result.hasCommonInfo()
						&& result.commonInfo_ != CommonProtos.Common.getDefaultInstance()) {
					result.commonInfo_ = CommonProtos.Common.newBuilder(result.commonInfo_)
							.mergeFrom(value).buildPartial();
				} else {
					result.commonInfo_ = value;
				}
				result.hasCommonInfo = true;
				return this;
			}

			public Builder clearCommonInfo() {
				result.hasCommonInfo = false;
				result.commonInfo_ = CommonProtos.Common.getDefaultInstance();
				return this;
			}

			public List<Message> getMessagesList() {
				return Collections.unmodifiableList(result.messages_);
			}

			public int getMessagesCount() {
				return result.getMessagesCount();
			}

			public Message getMessages(int index) {
				return result.getMessages(index);
			}

			/**
			 * Replaces an existing element only; the index must be below getMessagesCount().
			 */
			public Builder setMessages(int index, Message value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.messages_.set(index, value);
				return this;
			}

			public Builder setMessages(int index,
					Message.Builder builderForValue) {
				result.messages_.set(index, builderForValue.build());
				return this;
			}

			/**
			 * Null is rejected, and the first add replaces the shared empty list with an
			 * ArrayList.
			 */
			public Builder addMessages(Message value) {
				if (value == null) {
					throw new NullPointerException();
				}
				if (result.messages_.isEmpty()) {
					result.messages_ = new ArrayList<Message>();
				}
				result.messages_.add(value);
				return this;
			}

			public Builder addMessages(Message.Builder builderForValue) {
				if (result.messages_.isEmpty()) {
					result.messages_ = new ArrayList<Message>();
				}
				result.messages_.add(builderForValue.build());
				return this;
			}

			public Builder addAllMessages(Iterable<? extends Message> values) {
				if (result.messages_.isEmpty()) {
					result.messages_ = new ArrayList<Message>();
				}
				super.addAll(values, result.messages_);
				return this;
			}

			public Builder clearMessages() {
				// Restores the shared empty list so the next add allocates anew.
				result.messages_ = Collections.emptyList();
				return this;
			}
		}

		static {
			// Ties initialization of this class to ConversationProtos.
			ConversationProtos.internalForceInit();
		}
	}

	/**
	 * Two repeated Conversation lists, fields 1 and 2, with no other fields; every method handles
	 * the two lists independently.
	 */
	public static final class ConversationNotification extends GeneratedMessageLite {
		private static final ConversationNotification defaultInstance = new ConversationNotification();

		public static ConversationNotification getDefaultInstance() {
			return defaultInstance;
		}

		public ConversationNotification getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final int ADDEDLIST_FIELD_NUMBER = 1;
		/**
		 * Both lists start as the shared immutable empty list and become ArrayLists only on the
		 * builder's first add to each.
		 */
		private List<Conversation> addedList_ = Collections.emptyList();

		public List<Conversation> getAddedListList() {
			return addedList_;
		}

		public int getAddedListCount() {
			return addedList_.size();
		}

		public Conversation getAddedList(int index) {
			return addedList_.get(index);
		}

		public static final int REMOVEDLIST_FIELD_NUMBER = 2;
		private List<Conversation> removedList_ = Collections.emptyList();

		public List<Conversation> getRemovedListList() {
			return removedList_;
		}

		public int getRemovedListCount() {
			return removedList_.size();
		}

		public Conversation getRemovedList(int index) {
			return removedList_.get(index);
		}

		@Override
		public final boolean isInitialized() {
			// Both lists are checked; a single invalid Conversation in either one fails the whole
			// notification.
			for (Conversation element : getAddedListList()) {
				if (!element.isInitialized()) {
					return false;
				}
			}
			for (Conversation element : getRemovedListList()) {
				if (!element.isInitialized()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			// All field-1 records are written before any field-2 record; the parser also accepts
			// them interleaved.
			for (Conversation element : getAddedListList()) {
				output.writeMessage(1, element);
			}
			for (Conversation element : getRemovedListList()) {
				output.writeMessage(2, element);
			}
		}

		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			// Example: one 10-byte entry in each list costs 12 bytes per list, 24 in total.
			for (Conversation element : getAddedListList()) {
				size += CodedOutputStream.computeMessageSize(1, element);
			}
			for (Conversation element : getRemovedListList()) {
				size += CodedOutputStream.computeMessageSize(2, element);
			}
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * buildParsed checks every Conversation in both lists.
		 */
		public static ConversationNotification parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ConversationNotification parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ConversationNotification parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ConversationNotification parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ConversationNotification parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ConversationNotification parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ConversationNotification parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static ConversationNotification parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ConversationNotification parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ConversationNotification parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(ConversationNotification prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<ConversationNotification, Builder> {
			private ConversationNotification result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new ConversationNotification();
				return builder;
			}

			protected ConversationNotification internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new ConversationNotification();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public ConversationNotification getDefaultInstanceForType() {
				return ConversationNotification.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public ConversationNotification build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private ConversationNotification buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public ConversationNotification buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				// Each list is wrapped on its own; a list still holding the shared empty list is
				// left as is.
				if (result.addedList_ != Collections.EMPTY_LIST) {
					result.addedList_ = Collections
							.unmodifiableList(result.addedList_);
				}
				if (result.removedList_ != Collections.EMPTY_LIST) {
					result.removedList_ = Collections
							.unmodifiableList(result.removedList_);
				}
				ConversationNotification returnMe = result;
				result = null;
				return returnMe;
			}

			public Builder mergeFrom(ConversationNotification other) {
				if (other == ConversationNotification.getDefaultInstance())
					return this;
				// Appends each of other's lists onto the matching list here.
				if (!other.addedList_.isEmpty()) {
					if (result.addedList_.isEmpty()) {
						result.addedList_ = new ArrayList<Conversation>();
					}
					result.addedList_.addAll(other.addedList_);
				}
				if (!other.removedList_.isEmpty()) {
					if (result.removedList_.isEmpty()) {
						result.removedList_ = new ArrayList<Conversation>();
					}
					result.removedList_.addAll(other.removedList_);
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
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
					// Field 1, tag 10, feeds addedList; field 2, tag 18, feeds removedList; each
					// occurrence adds one entry.
					case 10: {
						Conversation.Builder subBuilder = Conversation.newBuilder();
						input.readMessage(subBuilder, extensionRegistry);
						addAddedList(subBuilder.buildPartial());
						break;
					}
					case 18: {
						Conversation.Builder subBuilder = Conversation.newBuilder();
						input.readMessage(subBuilder, extensionRegistry);
						addRemovedList(subBuilder.buildPartial());
						break;
					}
					}
				}
			}

			public List<Conversation> getAddedListList() {
				return Collections.unmodifiableList(result.addedList_);
			}

			public int getAddedListCount() {
				return result.getAddedListCount();
			}

			public Conversation getAddedList(int index) {
				return result.getAddedList(index);
			}

			/**
			 * Replaces an existing entry only; the index must be below getAddedListCount().
			 */
			public Builder setAddedList(int index, Conversation value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.addedList_.set(index, value);
				return this;
			}

			public Builder setAddedList(int index,
					Conversation.Builder builderForValue) {
				result.addedList_.set(index, builderForValue.build());
				return this;
			}

			/**
			 * Null is rejected; the first add swaps the shared empty list for an ArrayList.
			 */
			public Builder addAddedList(Conversation value) {
				if (value == null) {
					throw new NullPointerException();
				}
				if (result.addedList_.isEmpty()) {
					result.addedList_ = new ArrayList<Conversation>();
				}
				result.addedList_.add(value);
				return this;
			}

			public Builder addAddedList(Conversation.Builder builderForValue) {
				if (result.addedList_.isEmpty()) {
					result.addedList_ = new ArrayList<Conversation>();
				}
				result.addedList_.add(builderForValue.build());
				return this;
			}

			public Builder addAllAddedList(Iterable<? extends Conversation> values) {
				if (result.addedList_.isEmpty()) {
					result.addedList_ = new ArrayList<Conversation>();
				}
				super.addAll(values, result.addedList_);
				return this;
			}

			/**
			 * Clears only addedList; removedList is left unchanged.
			 */
			public Builder clearAddedList() {
				result.addedList_ = Collections.emptyList();
				return this;
			}

			public List<Conversation> getRemovedListList() {
				return Collections.unmodifiableList(result.removedList_);
			}

			public int getRemovedListCount() {
				return result.getRemovedListCount();
			}

			public Conversation getRemovedList(int index) {
				return result.getRemovedList(index);
			}

			/**
			 * Replaces an existing entry only; the index must be below getRemovedListCount().
			 */
			public Builder setRemovedList(int index, Conversation value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.removedList_.set(index, value);
				return this;
			}

			public Builder setRemovedList(int index,
					Conversation.Builder builderForValue) {
				result.removedList_.set(index, builderForValue.build());
				return this;
			}

			/**
			 * Null is rejected; duplicates are kept as separate entries.
			 */
			public Builder addRemovedList(Conversation value) {
				if (value == null) {
					throw new NullPointerException();
				}
				if (result.removedList_.isEmpty()) {
					result.removedList_ = new ArrayList<Conversation>();
				}
				result.removedList_.add(value);
				return this;
			}

			public Builder addRemovedList(Conversation.Builder builderForValue) {
				if (result.removedList_.isEmpty()) {
					result.removedList_ = new ArrayList<Conversation>();
				}
				result.removedList_.add(builderForValue.build());
				return this;
			}

			public Builder addAllRemovedList(Iterable<? extends Conversation> values) {
				if (result.removedList_.isEmpty()) {
					result.removedList_ = new ArrayList<Conversation>();
				}
				super.addAll(values, result.removedList_);
				return this;
			}

			/**
			 * Clears only removedList by restoring the shared empty list.
			 */
			public Builder clearRemovedList() {
				result.removedList_ = Collections.emptyList();
				return this;
			}
		}

		static {
			// Ties initialization of this class to ConversationProtos.
			ConversationProtos.internalForceInit();
		}
	}

	/**
	 * Notification with a single repeated Conversation list under field 1.
	 */
	public static final class ConversationChangeNotification extends GeneratedMessageLite {
		private static final ConversationChangeNotification defaultInstance = new ConversationChangeNotification();

		public static ConversationChangeNotification getDefaultInstance() {
			return defaultInstance;
		}

		public ConversationChangeNotification getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final int CHANGEDLIST_FIELD_NUMBER = 1;
		/**
		 * Shared immutable empty list until the builder's first add.
		 */
		private List<Conversation> changedList_ = Collections.emptyList();

		public List<Conversation> getChangedListList() {
			return changedList_;
		}

		public int getChangedListCount() {
			return changedList_.size();
		}

		public Conversation getChangedList(int index) {
			return changedList_.get(index);
		}

		@Override
		public final boolean isInitialized() {
			// Any invalid Conversation in the list fails the whole notification.
			for (Conversation element : getChangedListList()) {
				if (!element.isInitialized()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			// Writes one tag-10 record per Conversation in list order.
			for (Conversation element : getChangedListList()) {
				output.writeMessage(1, element);
			}
		}

		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			// Sums tag, length prefix and body size for each element.
			for (Conversation element : getChangedListList()) {
				size += CodedOutputStream.computeMessageSize(1, element);
			}
			memoizedSerializedSize = size;
			return size;
		}

		/**
		 * buildParsed checks every parsed Conversation before returning.
		 */
		public static ConversationChangeNotification parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ConversationChangeNotification parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ConversationChangeNotification parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static ConversationChangeNotification parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static ConversationChangeNotification parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ConversationChangeNotification parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ConversationChangeNotification parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static ConversationChangeNotification parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static ConversationChangeNotification parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static ConversationChangeNotification parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(ConversationChangeNotification prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<ConversationChangeNotification, Builder> {
			private ConversationChangeNotification result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new ConversationChangeNotification();
				return builder;
			}

			protected ConversationChangeNotification internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new ConversationChangeNotification();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public ConversationChangeNotification getDefaultInstanceForType() {
				return ConversationChangeNotification.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public ConversationChangeNotification build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private ConversationChangeNotification buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public ConversationChangeNotification buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				// Wraps the list read-only unless it is still the shared empty list.
				if (result.changedList_ != Collections.EMPTY_LIST) {
					result.changedList_ = Collections
							.unmodifiableList(result.changedList_);
				}
				ConversationChangeNotification returnMe = result;
				result = null;
				return returnMe;
			}

			public Builder mergeFrom(ConversationChangeNotification other) {
				if (other == ConversationChangeNotification.getDefaultInstance())
					return this;
				// Appends other's entries after existing ones; nothing is deduplicated.
				if (!other.changedList_.isEmpty()) {
					if (result.changedList_.isEmpty()) {
						result.changedList_ = new ArrayList<Conversation>();
					}
					result.changedList_.addAll(other.changedList_);
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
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
					// 10 = (1 << 3) | 2; each occurrence adds one Conversation.
					case 10: {
						Conversation.Builder subBuilder = Conversation.newBuilder();
						input.readMessage(subBuilder, extensionRegistry);
						addChangedList(subBuilder.buildPartial());
						break;
					}
					}
				}
			}

			public List<Conversation> getChangedListList() {
				return Collections.unmodifiableList(result.changedList_);
			}

			public int getChangedListCount() {
				return result.getChangedListCount();
			}

			public Conversation getChangedList(int index) {
				return result.getChangedList(index);
			}

			/**
			 * Replaces an existing entry only; the index must be below getChangedListCount().
			 */
			public Builder setChangedList(int index, Conversation value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.changedList_.set(index, value);
				return this;
			}

			public Builder setChangedList(int index,
					Conversation.Builder builderForValue) {
				result.changedList_.set(index, builderForValue.build());
				return this;
			}

			/**
			 * Null is rejected before the list is switched to an ArrayList.
			 */
			public Builder addChangedList(Conversation value) {
				if (value == null) {
					throw new NullPointerException();
				}
				if (result.changedList_.isEmpty()) {
					result.changedList_ = new ArrayList<Conversation>();
				}
				result.changedList_.add(value);
				return this;
			}

			public Builder addChangedList(Conversation.Builder builderForValue) {
				if (result.changedList_.isEmpty()) {
					result.changedList_ = new ArrayList<Conversation>();
				}
				result.changedList_.add(builderForValue.build());
				return this;
			}

			/**
			 * Appends every value in iteration order after the existing entries.
			 */
			public Builder addAllChangedList(Iterable<? extends Conversation> values) {
				if (result.changedList_.isEmpty()) {
					result.changedList_ = new ArrayList<Conversation>();
				}
				super.addAll(values, result.changedList_);
				return this;
			}

			/**
			 * Restores the shared empty list; the next add allocates a fresh ArrayList.
			 */
			public Builder clearChangedList() {
				result.changedList_ = Collections.emptyList();
				return this;
			}
		}

		static {
			// Ties initialization of this class to ConversationProtos.
			ConversationProtos.internalForceInit();
		}
	}

}
