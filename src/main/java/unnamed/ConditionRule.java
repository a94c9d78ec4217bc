/*
 * Protocol-buffer nano message with an optional index, key and nested FilterTerm, each null when
 * absent. mergeFrom reads tags until the input ends or storeUnknownField declines a tag, and
 * writeTo emits the set fields in field-number order followed by unknown data;
 * computeSerializedSize must count exactly what writeTo writes. emptyArray returns one shared
 * zero-length array, created on first call.
 */
package unnamed;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class ConditionRule extends ExtendableMessageNano<ConditionRule> {

    /**
     * Volatile so a thread that sees it non-null also sees the fully built array.
     */
    private static volatile ConditionRule[] emptyArrayCache;

    public Integer index = null;

    public String key = null;

    public FilterTerm filter = null;

    public ConditionRule() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    public static ConditionRule[] emptyArray() {
        // Double-checked locking: the unlocked check skips the shared nano lock once the array
        // exists, and the second check inside stops two racing threads from each creating one.
        if (emptyArrayCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyArrayCache == null) {
                    emptyArrayCache = new ConditionRule[0];
                }
            }
        }
        return emptyArrayCache;
    }

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (index != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, index.intValue());
        }
        if (key != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, key);
        }
        if (filter != null) {
            // Field 3 is a length-delimited message, so its size covers the tag, a length prefix
            // and the FilterTerm's own serialized size.
            size += CodedOutputByteBufferNano.computeMessageSize(3, filter);
        }
        return size;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input)
            throws java.io.IOException {
        while (true) {
            // Tags are field number times 8 plus wire type: 8 is field 1 varint, 18 field 2
            // string, 26 field 3 message.
            int tag = input.readTag();
            if (tag != 0) {
                if (tag != 8) {
                    if (tag != 18) {
                        if (tag != 26) {
                            // A false result breaks the loop and the method returns the message as
                            // read so far.
                            if (!super.storeUnknownField(input, tag)) {
                                break;
                            }
                        } else {
                            // An existing filter is reused, so a second field-3 occurrence merges
                            // into it rather than replacing it.
                            if (this.filter == null) {
                                this.filter = new FilterTerm();
                            }
                            input.readMessage(this.filter);
                        }
                    } else {
                        this.key = input.readString();
                    }
                } else {
                    this.index = Integer.valueOf(input.readInt32());
                }
            } else {
                return this;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // Each field is copied to a local once before its null check and write.
        Integer index = this.index;
        if (index != null) {
            output.writeInt32(1, index.intValue());
        }
        String key = this.key;
        if (key != null) {
            output.writeString(2, key);
        }
        FilterTerm filterTerm = this.filter;
        if (filterTerm != null) {
            output.writeMessage(3, filterTerm);
        }
        super.writeTo(output);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ConditionRule)) {
            return false;
        }
        ConditionRule conditionRule = (ConditionRule) obj;
        Integer index = this.index;
        if (index == null) {
            if (conditionRule.index != null) {
                return false;
            }
        } else if (!index.equals(conditionRule.index)) {
            return false;
        }
        String key = this.key;
        if (key == null) {
            if (conditionRule.key != null) {
                return false;
            }
        } else if (!key.equals(conditionRule.key)) {
            return false;
        }
        FilterTerm filter = this.filter;
        if (filter == null) {
            if (conditionRule.filter != null) {
                return false;
            }
        } else if (!filter.equals(conditionRule.filter)) {
            return false;
        }
        // Null and empty unknown data count as equal; otherwise the two sides' data must be equal.
        if (this.unknownFieldData != null && !this.unknownFieldData.isEmpty()) {
            return this.unknownFieldData.equals(conditionRule.unknownFieldData);
        }
        if (conditionRule.unknownFieldData == null || conditionRule.unknownFieldData.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds the class name hash, index and key with factor 31, then filter and unknown data
        // below; null parts add 0, matching equals.
        int hashCode = ((((getClass().getName().hashCode() + 527) * 31) + (this.index == null ? 0 : this.index.hashCode())) * 31) + (this.key == null ? 0 : this.key.hashCode());
        FilterTerm filterTerm = this.filter;
        return ((((hashCode * 31) + (filterTerm == null ? 0 : filterTerm.hashCode())) * 31) + ((this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? 0 : this.unknownFieldData.hashCode()));
    }
}
