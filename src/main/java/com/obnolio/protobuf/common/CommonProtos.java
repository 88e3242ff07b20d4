/*
 * Message type Common with two optional fields: errCode (field 1, int32) and errDesc (field 2,
 * string). Each field has a flag recording whether it was set. A Builder holds one mutable Common
 * and hands it out once on build. Every parseFrom and parseDelimitedFrom overload creates a
 * Builder, merges the input into it, and calls buildParsed. writeTo and getSerializedSize both
 * emit or count only the fields whose flag is set.
 */
package com.obnolio.protobuf.common;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.io.InputStream;

public final class CommonProtos {

	/**
	 * Private constructor: CommonProtos only contains the message and is never instantiated.
	 */
	private CommonProtos() {
	}

	/**
	 * The body is empty: this message type declares no extensions to register.
	 */
	public static void registerAllExtensions(
			com.google.protobuf.ExtensionRegistryLite registry) {
	}

	public static void internalForceInit() {
	}

	public static final class Common extends GeneratedMessageLite {
		/**
		 * The shared empty message: getDefaultInstance returns it, and mergeFrom recognises it by
		 * identity and skips it.
		 */
		private static final Common defaultInstance = new Common();

		public static Common getDefaultInstance() {
			return defaultInstance;
		}

		public Common getDefaultInstanceForType() {
			return defaultInstance;
		}

		public static final int ERRCODE_FIELD_NUMBER = 1;
		/**
		 * The flag separates "not set" from "set to 0"; only a set field is written.
		 */
		private boolean hasErrCode;
		private int errCode_ = 0;

		public boolean hasErrCode() {
			return hasErrCode;
		}

		public int getErrCode() {
			return errCode_;
		}

		public static final int ERRDESC_FIELD_NUMBER = 2;
		private boolean hasErrDesc;
		private String errDesc_ = "";

		public boolean hasErrDesc() {
			return hasErrDesc;
		}

		public String getErrDesc() {
			return errDesc_;
		}

		@Override
		public final boolean isInitialized() {
			// Common has no required fields, so it is always initialised, and build and
			// buildParsed never throw for missing fields.
			return true;
		}

		@Override
		public void writeTo(CodedOutputStream output) throws IOException {
			if (hasErrCode()) {
				output.writeInt32(1, getErrCode());
			}
			if (hasErrDesc()) {
				output.writeString(2, getErrDesc());
			}
		}

		/**
		 * -1 means not yet computed; after the first call the size is cached and reused.
		 */
		private int memoizedSerializedSize = -1;

		@Override
		public int getSerializedSize() {
			int size = memoizedSerializedSize;
			if (size != -1)
				return size;

			size = 0;
			if (hasErrCode()) {
				// For example, errCode 5 costs 1 tag byte plus a 1-byte varint, 2 in all; a
				// negative int32 is sign-extended to a 10-byte varint, 11 in all.
				size += CodedOutputStream.computeInt32Size(1, getErrCode());
			}
			if (hasErrDesc()) {
				// errDesc "ok" costs tag 1 + length 1 + 2 bytes = 4, so a message with both set
				// (errCode 5 and errDesc "ok") is 6 bytes.
				size += CodedOutputStream.computeStringSize(2, getErrDesc());
			}
			memoizedSerializedSize = size;
			return size;
		}

		public static Common parseFrom(ByteString data)
				throws InvalidProtocolBufferException {
			// Malformed bytes make mergeFrom throw InvalidProtocolBufferException before
			// buildParsed is reached.
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static Common parseFrom(ByteString data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static Common parseFrom(byte[] data)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data).buildParsed();
		}

		public static Common parseFrom(byte[] data,
				ExtensionRegistryLite extensionRegistry)
				throws InvalidProtocolBufferException {
			return newBuilder().mergeFrom(data, extensionRegistry)
					.buildParsed();
		}

		public static Common parseFrom(InputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static Common parseFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry)
				throws IOException {
			return newBuilder().mergeFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static Common parseDelimitedFrom(InputStream input)
				throws IOException {
			// The delimited form reads a varint length prefix first, so several messages can be
			// read one after another from one stream.
			return newBuilder().mergeDelimitedFrom(input).buildParsed();
		}

		public static Common parseDelimitedFrom(InputStream input,
				ExtensionRegistryLite extensionRegistry) throws IOException {
			return newBuilder().mergeDelimitedFrom(input, extensionRegistry)
					.buildParsed();
		}

		public static Common parseFrom(CodedInputStream input)
				throws IOException {
			return newBuilder().mergeFrom(input).buildParsed();
		}

		public static Common parseFrom(CodedInputStream input,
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

		public static Builder newBuilder(Common prototype) {
			// Copies only the prototype's set fields into a new builder.
			return newBuilder().mergeFrom(prototype);
		}

		public Builder toBuilder() {
			return newBuilder(this);
		}

		public static final class Builder extends
				GeneratedMessageLite.Builder<Common, Builder> {
			/**
			 * Set to null once buildPartial hands the message out; clear and buildPartial check
			 * for that.
			 */
			private Common result;

			private Builder() {
			}

			private static Builder create() {
				Builder builder = new Builder();
				builder.result = new Common();
				return builder;
			}

			protected Common internalGetResult() {
				return result;
			}

			public Builder clear() {
				if (result == null) {
					throw new IllegalStateException(
							"Cannot call clear() after build().");
				}
				// Replaces the message instead of resetting fields, so a message already built is
				// not changed.
				result = new Common();
				return this;
			}

			public Builder clone() {
				// The copy carries over the current field values and set flags.
				return create().mergeFrom(result);
			}

			public Common getDefaultInstanceForType() {
				return Common.getDefaultInstance();
			}

			public boolean isInitialized() {
				return result.isInitialized();
			}

			public Common build() {
				// A null result skips the check here so that buildPartial throws its "already
				// called" error instead.
				if (result != null && !isInitialized()) {
					throw newUninitializedMessageException(result);
				}
				return buildPartial();
			}

			private Common buildParsed()
					throws InvalidProtocolBufferException {
				if (!isInitialized()) {
					throw newUninitializedMessageException(result)
							.asInvalidProtocolBufferException();
				}
				return buildPartial();
			}

			public Common buildPartial() {
				if (result == null) {
					throw new IllegalStateException(
							"build() has already been called on this Builder.");
				}
				Common returnMe = result;
				// Clearing the reference stops later setters from changing the returned message; a
				// second build throws.
				result = null;
				return returnMe;
			}

			public Builder mergeFrom(Common other) {
				// Only set fields overwrite: merging a message with only errCode 3 sets errCode
				// and keeps this builder's errDesc.
				if (other == Common.getDefaultInstance())
					return this;
				if (other.hasErrCode()) {
					setErrCode(other.getErrCode());
				}
				if (other.hasErrDesc()) {
					setErrDesc(other.getErrDesc());
				}
				return this;
			}

			public Builder mergeFrom(CodedInputStream input,
					ExtensionRegistryLite extensionRegistry)
					throws IOException {
				while (true) {
					// readTag returns 0 at end of input, which ends the loop.
					int tag = input.readTag();
					switch (tag) {
					case 0:
						return this;
					default: {
						// Any other tag is skipped by parseUnknownField; a false return (such as
						// an end-group tag) stops parsing and keeps what was read.
						if (!parseUnknownField(input, extensionRegistry, tag)) {
							return this;
						}
						break;
					}
					// A tag is field number << 3 | wire type: (1 << 3) | 0 = 8 is field 1 as a
					// varint. A repeated occurrence overwrites, so the last value wins.
					case 8: {
						setErrCode(input.readInt32());
						break;
					}
					// (2 << 3) | 2 = 18 is field 2, length-delimited.
					case 18: {
						setErrDesc(input.readString());
						break;
					}
					}
				}
			}

			public boolean hasErrCode() {
				return result.hasErrCode();
			}

			public int getErrCode() {
				return result.getErrCode();
			}

			public Builder setErrCode(int value) {
				// Setting the flag means even 0 is written on serialisation.
				result.hasErrCode = true;
				result.errCode_ = value;
				return this;
			}

			public Builder clearErrCode() {
				result.hasErrCode = false;
				// Clearing resets both the flag and the value, so an unset field also reads as 0.
				result.errCode_ = 0;
				return this;
			}

			public boolean hasErrDesc() {
				return result.hasErrDesc();
			}

			public String getErrDesc() {
				return result.getErrDesc();
			}

			public Builder setErrDesc(String value) {
				// errDesc cannot hold null; an absent value is expressed by clearErrDesc, which
				// restores "".
				if (value == null) {
					throw new NullPointerException();
				}
				result.hasErrDesc = true;
				result.errDesc_ = value;
				return this;
			}

			public Builder clearErrDesc() {
				result.hasErrDesc = false;
				result.errDesc_ = getDefaultInstance().getErrDesc();
				return this;
			}
		}

		static {
			// Runs when the Common class is first loaded; CommonProtos.internalForceInit has an
			// empty body.
			CommonProtos.internalForceInit();
		}
	}

}
