/*
 * Defines three protocol-buffer lite message types for user data: a user record of six optional
 * scalar fields, a request carrying a repeated list of 64-bit ids, and a response pairing a shared
 * common-info message with a list of user records. Each message is filled in through its nested
 * Builder, whose setters change a private result object until buildPartial hands that object out
 * and nulls the builder's reference, making each builder single-use. The static parseFrom methods
 * run bytes through the builder's tag-reading mergeFrom loop and then buildParsed. writeTo emits
 * set fields in field-number order, and getSerializedSize computes the matching byte count once
 * and caches it.
 */
package com.obnolio.protobuf.im;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.obnolio.protobuf.common.CommonProtos;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class IMUserProtos {

	/**
	 * Private so the outer class is never instantiated; it only groups the nested message types.
	 */
	private IMUserProtos() {
	}

	/**
	 * Takes no action, because none of these messages declare extensions.
	 */
	public static void registerAllExtensions(
			com.google.protobuf.ExtensionRegistryLite registry) {
	}

	/**
	 * Has an empty body; the nested classes call it from their static blocks so that loading any
	 * one of them also initializes this outer class.
	 */
	public static void internalForceInit() {
	}

	/**
	 * Immutable once built, because every field is private and only its Builder writes them; each
	 * field pairs a value with a has-flag, so a field explicitly set to its default value can
	 * still be told apart from an unset one.
	 */
	public static final class UserInfo extends GeneratedMessageLite {
		/**
		 * Shared instance with every flag false; mergeFrom compares against it by identity to skip
		 * merging entirely.
		 */
		private static final UserInfo defaultInstance = new UserInfo();

		public static UserInfo getDefaultInstance() {
			return defaultInstance;
		}

		public UserInfo getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final int OPENID_FIELD_NUMBER = 1;
		/**
		 * Set only by the builder's setter and cleared by its clear method; writeTo and
		 * getSerializedSize test this flag, not the value, to decide whether field 1 is on the
		 * wire.
		 */
		private boolean hasOpenid;
		private long openid_ = 0L;

		public boolean hasOpenid() {
			return hasOpenid;
		}

		public long getOpenid() {
			return openid_;
		}

		public static final int NICK_FIELD_NUMBER = 2;
		private boolean hasNick;
		private String nick_ = "";

		public boolean hasNick() {
			return hasNick;
		}

		public String getNick() {
			return nick_;
		}

		public static final int AVATAR_FIELD_NUMBER = 3;
		private boolean hasAvatar;
		private String avatar_ = "";

		public boolean hasAvatar() {
			return hasAvatar;
		}

		public String getAvatar() {
			return avatar_;
		}

		public static final int EXTENSION_FIELD_NUMBER = 4;
		private boolean hasExtension;
		private String extension_ = "";

		public boolean hasExtension() {
			return hasExtension;
		}

		public String getExtension() {
			return extension_;
		}

		public static final int LASTUPDATETIME_FIELD_NUMBER = 5;
		private boolean hasLastUpdateTime;
		private long lastUpdateTime_ = 0L;

		public boolean hasLastUpdateTime() {
			return hasLastUpdateTime;
		}

		public long getLastUpdateTime() {
			return lastUpdateTime_;
		}

		public static final int ISACTIVE_FIELD_NUMBER = 6;
		private boolean hasIsActive;
		private boolean isActive_ = false;

		public boolean hasIsActive() {
			return hasIsActive;
		}

		public boolean getIsActive() {
			return isActive_;
		}

		/**
		 * Always true, since no field of this message is required; buildParsed and build therefore
		 * never throw for this type.
		 */
		@Override
		public final boolean isInitialized() {
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			// A field is written whenever its flag is set, even with a default value, so setNick
			// with an empty string still emits field 2 with a zero length.
			if (hasOpenid()) {
				output.writeInt64(1, getOpenid());
			}
			if (hasNick()) {
				output.writeString(2, getNick());
			}
			if (hasAvatar()) {
				output.writeString(3, getAvatar());
			}
			if (hasExtension()) {
				output.writeString(4, getExtension());
			}
			if (hasLastUpdateTime()) {
				output.writeInt64(5, getLastUpdateTime());
			}
			if (hasIsActive()) {
				output.writeBool(6, getIsActive());
			}
		}

		/**
		 * -1 marks "not yet computed"; caching is valid because the fields no longer change once
		 * buildPartial has handed the object out.
		 */
		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			// Each term counts tag plus payload; for example openid 5 and nick "ab" give 2 bytes
			// (one tag, one varint) plus 4 bytes (tag, length, two chars), so 6.
			size = 0;
			if (hasOpenid()) {
				size += CodedOutputStream.computeInt64Size(1, getOpenid());
			}
			if (hasNick()) {
				size += CodedOutputStream.computeStringSize(2, getNick());
			}
			if (hasAvatar()) {
				size += CodedOutputStream.computeStringSize(3, getAvatar());
			}
			if (hasExtension()) {
				size += CodedOutputStream.computeStringSize(4, getExtension());
			}
			if (hasLastUpdateTime()) {
				size += CodedOutputStream.computeInt64Size(5, getLastUpdateTime());
			}
			if (hasIsActive()) {
				size += CodedOutputStream.computeBoolSize(6, getIsActive());
			}
			memoizedSerializedSize = size;
			return size;
		}

		public static UserInfo parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			// Every parseFrom overload follows the same path: a fresh builder, the library's
			// mergeFrom for that input kind, then buildParsed so that an uninitialized result
			// surfaces as InvalidProtocolBufferException.
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static UserInfo parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static UserInfo parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static UserInfo parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static UserInfo parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static UserInfo parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static UserInfo parseDelimitedFrom(InputStream input)
				throws IOException {
			// Reads a varint length prefix first and consumes only that many bytes, so several
			// messages can be read one after another from the same stream.
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static UserInfo parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static UserInfo parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static UserInfo parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(UserInfo prototype) {
			// Copies only the prototype's set fields into a fresh builder; the prototype itself is
			// left untouched.
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Holds exactly one mutable UserInfo in result; the setters write that object's fields
		 * directly, which is why they live in the same enclosing class.
		 */
		public static final class Builder extends
				GeneratedMessageLite.Builder<UserInfo, Builder> {
			/**
			 * Null after buildPartial, so every setter called after build fails with a
			 * NullPointerException.
			 */
			private UserInfo result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new UserInfo();
				return builder;
			}

			protected UserInfo internalGetResult() {
				return result;
			}

			/**
			 * Replaces the message under construction rather than resetting each field, so all
			 * has-flags return to false together.
			 */
			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new UserInfo();
				return this;
			}

			public Builder clone() {
				// Builds a new builder and merges the current state into it, so later edits to
				// either builder do not affect the other.
				return create().mergeFrom(result);
			}

			public UserInfo getDefaultInstanceForType() {
				return UserInfo.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public UserInfo build() {
				// The null test lets a second build reach buildPartial's IllegalStateException
				// rather than fail inside isInitialized.
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private UserInfo buildParsed()
					throws InvalidProtocolBufferException {
				// Unlike build, this has no null check: it is only reached from parseFrom on a
				// builder just created there.
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			/**
			 * Returns the same object the builder was mutating and drops the builder's reference,
			 * so the returned message cannot be changed through this builder afterwards.
			 */
			public UserInfo buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				UserInfo returnMe = result;
				result = null;
				return returnMe;
			}

			public Builder mergeFrom(UserInfo other) {
				// Identity check only: an unrelated message that merely has no fields set still
				// walks every if below, with the same outcome.
				if (other == UserInfo.getDefaultInstance())
					return this;
				// Only fields set in other are copied, so fields unset there keep this builder's
				// current values.
				if (other.hasOpenid()) {
					setOpenid(other.getOpenid());
				}
				if (other.hasNick()) {
					setNick(other.getNick());
				}
				if (other.hasAvatar()) {
					setAvatar(other.getAvatar());
				}
				if (other.hasExtension()) {
					setExtension(other.getExtension());
				}
				if (other.hasLastUpdateTime()) {
					setLastUpdateTime(other.getLastUpdateTime());
				}
				if (other.hasIsActive()) {
					setIsActive(other.getIsActive());
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				// Reads tag after tag until input ends; a repeated field number overwrites the
				// earlier value, so the last occurrence wins.
				while (true) {
					int tag = input.readTag();
					switch (tag) {
					// readTag returns 0 at the end of input, which ends this message.
					case 0:
						return this;
					default: {
						// Tags not listed below are skipped by the library; a false return ends
						// the message early, as for a group-end tag.
						if (!parseUnknownField(input, extensionRegistry, tag)) {
							return this;
						}
						break;
					}
					// Each tag is field number shifted left three bits plus wire type: 8 is field
					// 1 as varint (1<<3|0), 18 is field 2 length-delimited (2<<3|2).
					case 8: {
						setOpenid(input.readInt64());
						break;
					}
					case 18: {
						setNick(input.readString());
						break;
					}
					case 26: {
						setAvatar(input.readString());
						break;
					}
					case 34: {
						setExtension(input.readString());
						break;
					}
					// 40 is field 5 as varint (5<<3|0); 48 below is field 6, likewise a varint.
					case 40: {
						setLastUpdateTime(input.readInt64());
						break;
					}
					case 48: {
						setIsActive(input.readBool());
						break;
					}
					}
				}
			}

			public boolean hasOpenid() {
				return result.hasOpenid();
			}

			public long getOpenid() {
				return result.getOpenid();
			}

			/**
			 * Primitive setters need no null check; setting the flag is what makes writeTo include
			 * the field.
			 */
			public Builder setOpenid(long value) {
				result.hasOpenid = true;
				result.openid_ = value;
				return this;
			}

			public Builder clearOpenid() {
				result.hasOpenid = false;
				result.openid_ = 0L;
				return this;
			}

			public boolean hasNick() {
				return result.hasNick();
			}

			public String getNick() {
				return result.getNick();
			}

			public Builder setNick(String value) {
				// A null would later break writeTo and getSerializedSize, so it is rejected here
				// before the flag is set.
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasNick = true;
				result.nick_ = value;
				return this;
			}

			public Builder clearNick() {
				result.hasNick = false;
				// Restores the default instance's value, so an object that has been cleared reads
				// the same as one never set.
				result.nick_ = getDefaultInstance().getNick();
				return this;
			}

			public boolean hasAvatar() {
				return result.hasAvatar();
			}

			public String getAvatar() {
				return result.getAvatar();
			}

			public Builder setAvatar(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasAvatar = true;
				result.avatar_ = value;
				return this;
			}

			public Builder clearAvatar() {
				result.hasAvatar = false;
				result.avatar_ = getDefaultInstance().getAvatar();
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

			public boolean hasIsActive() {
				return result.hasIsActive();
			}

			public boolean getIsActive() {
				return result.getIsActive();
			}

			public Builder setIsActive(boolean value) {
				result.hasIsActive = true;
				result.isActive_ = value;
				return this;
			}

			public Builder clearIsActive() {
				result.hasIsActive = false;
				result.isActive_ = false;
				return this;
			}
		}

		static {
			// Calling into the outer class from here forces it to initialize whenever this message
			// class is loaded first.
			IMUserProtos.internalForceInit();
		}
	}

	/**
	 * Carries only field 1, a repeated int64; an empty list is valid and serializes to zero bytes.
	 */
	public static final class UserInfoRequest extends GeneratedMessageLite {
		private static final UserInfoRequest defaultInstance = new UserInfoRequest();

		public static UserInfoRequest getDefaultInstance() {
			return defaultInstance;
		}

		public UserInfoRequest getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final int OPENIDS_FIELD_NUMBER = 1;
		/**
		 * Starts as the shared immutable empty list; the builder swaps in an ArrayList on the
		 * first add and buildPartial wraps it unmodifiable, so the list never changes after build.
		 */
		private List<Long> openids_ = Collections.emptyList();

		/**
		 * Returns the field itself; after build it is either the shared empty list or an
		 * unmodifiable wrapper, so callers cannot change it.
		 */
		public List<Long> getOpenidsList() {
			return openids_;
		}

		public int getOpenidsCount() {
			return openids_.size();
		}

		public long getOpenids(int index) {
			return openids_.get(index);
		}

		@Override
		public final boolean isInitialized() {
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			// Each element gets its own tag 8, which is the unpacked repeated encoding.
			for (Long element : getOpenidsList()) {
				output.writeInt64(1, element);
			}
		}

		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			// For ids 1 and 300: varint sizes 1 and 2 give dataSize 3, plus one tag byte each
			// gives 5; a negative id costs 10 varint bytes.
			size = 0;
			{
				int dataSize = 0;
				for (Long element : getOpenidsList()) {
					dataSize += CodedOutputStream
							.computeInt64SizeNoTag(element);
				}
				size += dataSize;
				// Field number 1 with any wire type fits a one-byte tag, hence one byte per
				// element.
				size += 1 * getOpenidsList().size();
			}
			memoizedSerializedSize = size;
			return size;
		}

		public static UserInfoRequest parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static UserInfoRequest parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static UserInfoRequest parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static UserInfoRequest parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static UserInfoRequest parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static UserInfoRequest parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static UserInfoRequest parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static UserInfoRequest parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static UserInfoRequest parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static UserInfoRequest parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(UserInfoRequest prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<UserInfoRequest, Builder> {
			private UserInfoRequest result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new UserInfoRequest();
				return builder;
			}

			protected UserInfoRequest internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new UserInfoRequest();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public UserInfoRequest getDefaultInstanceForType() {
				return UserInfoRequest.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public UserInfoRequest build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private UserInfoRequest buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public UserInfoRequest buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				// The shared empty list is already immutable and is left as is; any ArrayList
				// built up by the setters is wrapped here.
				if (result.openids_ != Collections.EMPTY_LIST) {
					result.openids_ = Collections
							.unmodifiableList(result.openids_);
				}
				UserInfoRequest returnMe = result;
				result = null;
				return returnMe;
			}

			public Builder mergeFrom(UserInfoRequest other) {
				if (other == UserInfoRequest.getDefaultInstance())
					return this;
				// Appends rather than replaces, so merging two requests concatenates their id
				// lists in order.
				if (!other.openids_.isEmpty()) {
					// An empty list may be the immutable shared one, so it is swapped for a
					// mutable ArrayList before addAll.
					if (result.openids_.isEmpty()) {
						result.openids_ = new ArrayList<Long>();
					}
					result.openids_.addAll(other.openids_);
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
					case 8: {
						// Only the unpacked form is matched; tag 10, field 1 length-delimited, has
						// no case and falls to default.
						addOpenids(input.readInt64());
						break;
					}
					}
				}
			}

			public List<Long> getOpenidsList() {
				// Read-only view over the builder's live list, so callers see later adds but
				// cannot modify it through this view.
				return Collections.unmodifiableList(result.openids_);
			}

			public int getOpenidsCount() {
				return result.getOpenidsCount();
			}

			public long getOpenids(int index) {
				return result.getOpenids(index);
			}

			public Builder setOpenids(int index, long value) {
				// Index must address an existing element; on the initial empty list nothing can be
				// replaced.
				result.openids_.set(index, value);
				return this;
			}

			public Builder addOpenids(long value) {
				// Same empty-list swap as in mergeFrom, needed before the first add on a fresh or
				// cleared builder.
				if (result.openids_.isEmpty()) {
					result.openids_ = new ArrayList<Long>();
				}
				result.openids_.add(value);
				return this;
			}

			public Builder addAllOpenids(Iterable<? extends Long> values) {
				if (result.openids_.isEmpty()) {
					result.openids_ = new ArrayList<Long>();
				}
				// The library helper appends each value from the iterable into the builder's list.
				super.addAll(values, result.openids_);
				return this;
			}

			public Builder clearOpenids() {
				// Restores the shared empty list, so the next add allocates a new ArrayList.
				result.openids_ = Collections.emptyList();
				return this;
			}
		}

		static {
			IMUserProtos.internalForceInit();
		}
	}

	/**
	 * Field 1 is a singular nested message and field 2 a repeated nested UserInfo; unlike the
	 * other two types, its isInitialized checks the nested messages.
	 */
	public static final class UserInfoResponse extends GeneratedMessageLite {
		private static final UserInfoResponse defaultInstance = new UserInfoResponse();

		public static UserInfoResponse getDefaultInstance() {
			return defaultInstance;
		}

		public UserInfoResponse getDefaultInstanceForType() {
			return defaultInstance;
		}

		private UserInfoResponse() {
			// Puts the common-info default instance in place, so getCommonInfo returns a non-null
			// value even when the field is unset.
			initFields();
		}

		private void initFields() {
			commonInfo_ = CommonProtos.Common.getDefaultInstance();
		}

		public static final int COMMONINFO_FIELD_NUMBER = 1;
		private boolean hasCommonInfo;
		/**
		 * Left non-final because the builder writes it; it holds the default instance until a
		 * setter or merge replaces it.
		 */
		private CommonProtos.Common commonInfo_;

		public boolean hasCommonInfo() {
			return hasCommonInfo;
		}

		public CommonProtos.Common getCommonInfo() {
			return commonInfo_;
		}

		public static final int LISTUSERINFOS_FIELD_NUMBER = 2;
		private List<UserInfo> listUserInfos_ = Collections.emptyList();

		public List<UserInfo> getListUserInfosList() {
			return listUserInfos_;
		}

		public int getListUserInfosCount() {
			return listUserInfos_.size();
		}

		public UserInfo getListUserInfos(int index) {
			return listUserInfos_.get(index);
		}

		@Override
		public final boolean isInitialized() {
			// Checks nested messages only: commonInfo when set, then each user record, stopping at
			// the first one that is not initialized.
			if (hasCommonInfo()) {
				if (!getCommonInfo().isInitialized()) {
					return false;
				}
			}
			for (UserInfo element : getListUserInfosList()) {
				if (!element.isInitialized()) {
					return false;
				}
			}
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (hasCommonInfo()) {
				// Nested messages are written length-delimited, the length coming from the nested
				// message's own getSerializedSize.
				output.writeMessage(1, getCommonInfo());
			}
			for (UserInfo element : getListUserInfosList()) {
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
				// Counts tag, length varint and body; a common-info body of 3 bytes gives 1 + 1 +
				// 3 = 5.
				size += CodedOutputStream.computeMessageSize(1, getCommonInfo());
			}
			for (UserInfo element : getListUserInfosList()) {
				size += CodedOutputStream.computeMessageSize(2, element);
			}
			memoizedSerializedSize = size;
			return size;
		}

		public static UserInfoResponse parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static UserInfoResponse parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static UserInfoResponse parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static UserInfoResponse parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static UserInfoResponse parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static UserInfoResponse parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static UserInfoResponse parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static UserInfoResponse parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static UserInfoResponse parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static UserInfoResponse parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(UserInfoResponse prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<UserInfoResponse, Builder> {
			private UserInfoResponse result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new UserInfoResponse();
				return builder;
			}

			protected UserInfoResponse internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new UserInfoResponse();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public UserInfoResponse getDefaultInstanceForType() {
				return UserInfoResponse.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public UserInfoResponse build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private UserInfoResponse buildParsed()
					throws InvalidProtocolBufferException {
				// Nested messages are read with buildPartial, so this is where an incomplete
				// nested message turns into a parse failure.
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public UserInfoResponse buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				// Same wrapping as in the request type, here for the list of user records.
				if (result.listUserInfos_ != Collections.EMPTY_LIST) {
					result.listUserInfos_ = Collections
							.unmodifiableList(result.listUserInfos_);
				}
				UserInfoResponse returnMe = result;
				result = null;
				return returnMe;
			}

			public Builder mergeFrom(UserInfoResponse other) {
				if (other == UserInfoResponse.getDefaultInstance())
					return this;
				// Merges field-wise into any existing common-info instead of replacing it, while
				// the user records below are appended.
				if (other.hasCommonInfo()) {
					mergeCommonInfo(other.getCommonInfo());
				}
				if (!other.listUserInfos_.isEmpty()) {
					if (result.listUserInfos_.isEmpty()) {
						result.listUserInfos_ = new ArrayList<UserInfo>();
					}
					result.listUserInfos_.addAll(other.listUserInfos_);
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
						// When field 1 appears more than once, the sub-builder starts from the
						// value read so far, so later occurrences merge into it rather than
						// replace it.
						CommonProtos.Common.Builder subBuilder = CommonProtos.Common.newBuilder();
						if (hasCommonInfo()) {
							subBuilder.mergeFrom(getCommonInfo());
						}
						input.readMessage(subBuilder, extensionRegistry);
						// buildPartial skips the initialization check; the whole response is
						// checked once in buildParsed.
						setCommonInfo(subBuilder.buildPartial());
						break;
					}
					case 18: {
						// Each occurrence of tag 18, field 2 length-delimited, becomes a new list
						// entry, preserving wire order.
						UserInfo.Builder subBuilder = UserInfo.newBuilder();
						input.readMessage(subBuilder, extensionRegistry);
						addListUserInfos(subBuilder.buildPartial());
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
				// build() may throw if the nested message is incomplete, and it consumes
				// builderForValue, which cannot be built again.
				result.commonInfo_ = builderForValue.build();
				return this;
			}

			public Builder mergeCommonInfo(CommonProtos.Common value) {
				// With no value set yet, or when the stored value is the default instance, value
				// is stored directly; otherwise the two are merged, with fields set in value
				// overriding.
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
				// Puts the default instance back rather than null, keeping getCommonInfo non-null.
				result.commonInfo_ = CommonProtos.Common.getDefaultInstance();
				return this;
			}

			public List<UserInfo> getListUserInfosList() {
				return Collections.unmodifiableList(result.listUserInfos_);
			}

			public int getListUserInfosCount() {
				return result.getListUserInfosCount();
			}

			public UserInfo getListUserInfos(int index) {
				return result.getListUserInfos(index);
			}

			/**
			 * Replaces an existing entry in place; the index must address an existing element, and
			 * null is rejected before the list is touched.
			 */
			public Builder setListUserInfos(int index, UserInfo value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.listUserInfos_.set(index, value);
				return this;
			}

			public Builder setListUserInfos(int index,
					UserInfo.Builder builderForValue) {
				result.listUserInfos_.set(index, builderForValue.build());
				return this;
			}

			public Builder addListUserInfos(UserInfo value) {
				// Null is rejected before the list is swapped or changed, so a failed add leaves
				// the builder as it was.
				if (value == null) {
					throw new NullPointerException();
				}
				if (result.listUserInfos_.isEmpty()) {
					result.listUserInfos_ = new ArrayList<UserInfo>();
				}
				result.listUserInfos_.add(value);
				return this;
			}

			public Builder addListUserInfos(UserInfo.Builder builderForValue) {
				// Unlike the UserInfo overload, this has no null check; builderForValue.build()
				// may throw if that builder was already built.
				if (result.listUserInfos_.isEmpty()) {
					result.listUserInfos_ = new ArrayList<UserInfo>();
				}
				result.listUserInfos_.add(builderForValue.build());
				return this;
			}

			/**
			 * Same swap to a mutable list as the other adds, then the library helper appends each
			 * element.
			 */
			public Builder addAllListUserInfos(Iterable<? extends UserInfo> values) {
				if (result.listUserInfos_.isEmpty()) {
					result.listUserInfos_ = new ArrayList<UserInfo>();
				}
				super.addAll(values, result.listUserInfos_);
				return this;
			}

			public Builder clearListUserInfos() {
				// Drops every record by restoring the shared empty list; commonInfo is untouched.
				result.listUserInfos_ = Collections.emptyList();
				return this;
			}
		}

		static {
			// Same forced initialization of the outer class as in the other two message types.
			IMUserProtos.internalForceInit();
		}
	}

}
