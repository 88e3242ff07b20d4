/*
 * Protocol Buffers lite messages for a login exchange. LoginRequest carries an optional 64-bit id
 * and two optional strings, and LoginResponse carries one optional Common sub-message. Each
 * message cannot be changed once built: its Builder owns a single mutable instance, writes setters
 * straight into it and hands it over on build, after which the builder is spent. Every parseFrom
 * variant runs newBuilder, then a tag-dispatch mergeFrom loop, then buildParsed. writeTo emits
 * only fields whose presence flag is set, in field-number order, and getSerializedSize caches its
 * total after the first call.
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

/**
 * Holder with no instances; it only groups the two login messages and the hook their static blocks
 * call.
 */
public final class AuthProtos {

	private AuthProtos() {
	}

	/**
	 * No extensions are declared for these messages, so the registry is left unchanged.
	 */
	public static void registerAllExtensions(
			com.google.protobuf.ExtensionRegistryLite registry) {
	}

	/**
	 * The body does nothing; calling it from a nested class's static block makes the JVM
	 * initialize this outer class before the message class is used.
	 */
	public static void internalForceInit() {
	}

	public static final class LoginRequest extends GeneratedMessageLite {
		/**
		 * Shared instance with every field unset. mergeFrom compares against it by identity to
		 * skip copying, and the clear methods for strings take their reset values from it.
		 */
		private static final LoginRequest defaultInstance = new LoginRequest();

		public static LoginRequest getDefaultInstance() {
			return defaultInstance;
		}

		public LoginRequest getDefaultInstanceForType() {
			return defaultInstance;
		}

		/**
		 * The field number combines with the wire type into the tag matched in Builder.mergeFrom:
		 * field 1 as a varint is (1 << 3) | 0 = 8.
		 */
		public static final int OPENID_FIELD_NUMBER = 1;
		/**
		 * Presence is tracked apart from the value, so an openId explicitly set to 0 is still
		 * written while an unset one is skipped.
		 */
		private boolean hasOpenId;
		private long openId_ = 0L;

		public boolean hasOpenId() {
			return hasOpenId;
		}

		public long getOpenId() {
			return openId_;
		}

		public static final int TOKEN_FIELD_NUMBER = 2;
		private boolean hasToken;
		private String token_ = "";

		public boolean hasToken() {
			return hasToken;
		}

		public String getToken() {
			return token_;
		}

		public static final int DOMAIN_FIELD_NUMBER = 3;
		private boolean hasDomain;
		private String domain_ = "";

		public boolean hasDomain() {
			return hasDomain;
		}

		public String getDomain() {
			return domain_;
		}

		/**
		 * Nothing here is required and there are no sub-messages, so every instance passes and
		 * buildParsed never rejects a parsed LoginRequest.
		 */
		@Override
		public final boolean isInitialized() {
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (hasOpenId()) {
				output.writeInt64(1, getOpenId());
			}
			if (hasToken()) {
				output.writeString(2, getToken());
			}
			if (hasDomain()) {
				output.writeString(3, getDomain());
			}
		}

		/**
		 * -1 means not yet computed. The cache holds because a built message keeps no builder
		 * reference that could change its fields afterwards.
		 */
		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (hasOpenId()) {
				// Example: openId 1 takes one tag byte plus one varint byte, 2 in all; any
				// negative openId is sign-extended to 10 varint bytes, 11 in all.
				size += CodedOutputStream.computeInt64Size(1, getOpenId());
			}
			if (hasToken()) {
				size += CodedOutputStream.computeStringSize(2, getToken());
			}
			if (hasDomain()) {
				size += CodedOutputStream.computeStringSize(3, getDomain());
			}
			memoizedSerializedSize = size;
			return size;
		}

		public static LoginRequest parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			// Every parse overload follows the same path: a fresh builder absorbs the input and
			// buildParsed hands the message over, so no half-filled object escapes when reading
			// throws.
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static LoginRequest parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static LoginRequest parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static LoginRequest parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static LoginRequest parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static LoginRequest parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		/**
		 * The stream must start with a varint byte count, and only that many bytes are consumed,
		 * so several requests can be read back to back from one stream.
		 */
		public static LoginRequest parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static LoginRequest parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static LoginRequest parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static LoginRequest parseFrom(CodedInputStream input,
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
		 * Only fields flagged as set in the prototype are copied; the prototype itself is not
		 * changed.
		 */
		public static Builder newBuilder(LoginRequest prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		/**
		 * Holds one mutable LoginRequest in result; setters write into it directly and
		 * buildPartial transfers it to the caller.
		 */
		public static final class Builder extends
				GeneratedMessageLite.Builder<LoginRequest, Builder> {
			/**
			 * Null after build or buildPartial; clear then throws IllegalStateException and the
			 * accessors no longer reach a message.
			 */
			private LoginRequest result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new LoginRequest();
				return builder;
			}

			protected LoginRequest internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new LoginRequest();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public LoginRequest getDefaultInstanceForType() {
				return LoginRequest.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			/**
			 * Skipping the check when result is null lets a repeated build reach buildPartial and
			 * its already-called error instead of failing inside isInitialized.
			 */
			public LoginRequest build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			/**
			 * Same check as build, but reported as InvalidProtocolBufferException, the exception
			 * the parseFrom methods declare for bad input.
			 */
			private LoginRequest buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public LoginRequest buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				LoginRequest returnMe = result;
				// Dropping the reference is what keeps the returned message fixed: later calls on
				// this builder cannot alter it.
				result = null;
				return returnMe;
			}

			public Builder mergeFrom(LoginRequest other) {
				if (other == LoginRequest.getDefaultInstance())
					return this;
				if (other.hasOpenId()) {
					setOpenId(other.getOpenId());
				}
				if (other.hasToken()) {
					setToken(other.getToken());
				}
				if (other.hasDomain()) {
					setDomain(other.getDomain());
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				// Loops until tag 0 at end of input or an end-group tag; if a field occurs twice
				// on the wire, the later value overwrites the earlier through its setter.
				while (true) {
					int tag = input.readTag();
					switch (tag) {
					case 0:
						return this;
					default: {
						// Unrecognised tags are skipped by the base class; a false result means an
						// end-group tag closed this message.
						if (!parseUnknownField(input, extensionRegistry, tag)) {
							return this;
						}
						break;
					}
					case 8: {
						setOpenId(input.readInt64());
						break;
					}
					// 18 = (2 << 3) | 2, field 2 as a length-delimited string; 26 below is field 3
					// encoded the same way.
					case 18: {
						setToken(input.readString());
						break;
					}
					case 26: {
						setDomain(input.readString());
						break;
					}
					}
				}
			}

			public boolean hasOpenId() {
				return result.hasOpenId();
			}

			public long getOpenId() {
				return result.getOpenId();
			}

			public Builder setOpenId(long value) {
				// Raising the flag is what makes writeTo emit the value, even when it equals the 0
				// default.
				result.hasOpenId = true;
				result.openId_ = value;
				return this;
			}

			public Builder clearOpenId() {
				result.hasOpenId = false;
				result.openId_ = 0L;
				return this;
			}

			public boolean hasToken() {
				return result.hasToken();
			}

			public String getToken() {
				return result.getToken();
			}

			public Builder setToken(String value) {
				// Rejecting null here means getToken on a built message never returns null and
				// writeTo never meets a null string.
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasToken = true;
				result.token_ = value;
				return this;
			}

			public Builder clearToken() {
				result.hasToken = false;
				// Clears presence and restores the default instance's value, so the field is left
				// out of the output again.
				result.token_ = getDefaultInstance().getToken();
				return this;
			}

			public boolean hasDomain() {
				return result.hasDomain();
			}

			public String getDomain() {
				return result.getDomain();
			}

			public Builder setDomain(String value) {
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasDomain = true;
				result.domain_ = value;
				return this;
			}

			public Builder clearDomain() {
				result.hasDomain = false;
				result.domain_ = getDefaultInstance().getDomain();
				return this;
			}
		}

		static {
			// Ties initialization of this message class to the outer AuthProtos class.
			AuthProtos.internalForceInit();
		}
	}

	/**
	 * Login reply with one optional Common sub-message; unlike LoginRequest, whether it counts as
	 * initialized depends on that sub-message.
	 */
	public static final class LoginResponse extends GeneratedMessageLite {
		private static final LoginResponse defaultInstance = new LoginResponse();

		public static LoginResponse getDefaultInstance() {
			return defaultInstance;
		}

		public LoginResponse getDefaultInstanceForType() {
			return defaultInstance;
		}

		private LoginResponse() {
			// The sub-message field has no declaration initializer, so initFields gives it the
			// Common default instance and getCommonInfo never returns null while unset.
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

		@Override
		public final boolean isInitialized() {
			// Only a present commonInfo is checked; an unset field counts as valid.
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
				// Written as tag 10, then the sub-message's byte length as a varint, then its
				// bytes.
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
				// computeMessageSize counts the tag, the length varint and the nested message's
				// own serialized size.
				size += CodedOutputStream.computeMessageSize(1, getCommonInfo());
			}
			memoizedSerializedSize = size;
			return size;
		}

		public static LoginResponse parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static LoginResponse parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static LoginResponse parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static LoginResponse parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static LoginResponse parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static LoginResponse parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static LoginResponse parseDelimitedFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static LoginResponse parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static LoginResponse parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static LoginResponse parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(LoginResponse prototype) {
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<LoginResponse, Builder> {
			private LoginResponse result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new LoginResponse();
				return builder;
			}

			protected LoginResponse internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				result = new LoginResponse();
				return this;
			}

			public Builder clone() {
				return create().mergeFrom(result);
			}

			public LoginResponse getDefaultInstanceForType() {
				return LoginResponse.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public LoginResponse build() {
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private LoginResponse buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public LoginResponse buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				LoginResponse returnMe = result;
				result = null;
				return returnMe;
			}

			public Builder mergeFrom(LoginResponse other) {
				if (other == LoginResponse.getDefaultInstance())
					return this;
				// The sub-message is merged rather than replaced, so fields already set in this
				// builder's commonInfo survive unless other sets them too.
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
					// 10 = (1 << 3) | 2. If commonInfo was already read, the new bytes are merged
					// onto a copy of it, so a sub-message split over two occurrences ends up
					// combined.
					case 10: {
						CommonProtos.Common.Builder subBuilder = CommonProtos.Common.newBuilder();
						if (hasCommonInfo()) {
							subBuilder.mergeFrom(getCommonInfo());
						}
						input.readMessage(subBuilder, extensionRegistry);
						// buildPartial skips the sub-message's own check; it is checked later
						// through this message's isInitialized when buildParsed runs.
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

			public Builder mergeCommonInfo(CommonProtos.Common value) {
				// A field-wise merge happens only when a non-default value is already present;
				// otherwise the given object is stored by reference as it is.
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
				// Resets to the Common default instance so the getter keeps returning non-null
				// after clearing.
				result.commonInfo_ = CommonProtos.Common.getDefaultInstance();
				return this;
			}
		}

		static {
			AuthProtos.internalForceInit();
		}
	}

}
