/*
 * Protocol-buffer nano message combining an optional FilterOperand, a nested ComparisonFilter, a
 * negation flag and a name, each null when absent; FilterSet holds a repeated list of these and
 * ConditionRule holds one. mergeFrom reads tags until the input ends or an unknown tag is
 * declined, merging nested messages into existing instances and overwriting scalars. writeTo emits
 * fields 1 to 4 in order and then unknown data, and computeSerializedSize must match it field by
 * field. emptyArray supplies the shared zero-length array FilterSet uses as its default.
 */
package unnamed;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class FilterTerm extends ExtendableMessageNano<FilterTerm> {
    /**
     * Volatile and created lazily under InternalNano's shared lock in emptyArray, so every caller
     * receives the same zero-length array.
     */
    private static volatile FilterTerm[] emptyArrayCache;

    public FilterOperand operand = null;

    public ComparisonFilter comparison = null;

    public Boolean negated = null;

    public String name = null;

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        // Fields 1 and 2 are nested messages, so each costs a tag, a length prefix and the nested
        // message's own size.
        if (operand != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(1, operand);
        }
        if (comparison != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(2, comparison);
        }
        if (negated != null) {
            negated.booleanValue();
            // Tag 24 is field 3 varint, one byte, and the bool one more, so this adds 2.
            size += CodedOutputByteBufferNano.computeRawVarint32Size(24) + 1;
        }
        if (name != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, name);
        }
        return size;
    }

    public FilterTerm() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    public static FilterTerm[] emptyArray() {
        if (emptyArrayCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyArrayCache == null) {
                    emptyArrayCache = new FilterTerm[0];
                }
            }
        }
        return emptyArrayCache;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            if (tag != 0) {
                // Tags: 10 is field 1 message, 18 field 2 message, 24 field 3 varint, 34 field 4
                // string; anything else goes to storeUnknownField.
                if (tag != 10) {
                    if (tag != 18) {
                        if (tag != 24) {
                            if (tag != 34) {
                                // A false result breaks the loop and the message is returned as
                                // read so far.
                                if (!super.storeUnknownField(input, tag)) {
                                    break;
                                }
                            } else {
                                this.name = input.readString();
                            }
                        } else {
                            this.negated = Boolean.valueOf(input.readBool());
                        }
                    } else {
                        // Existing nested messages are reused here and for the operand, so
                        // repeated occurrences merge rather than replace.
                        if (this.comparison == null) {
                            this.comparison = new ComparisonFilter();
                        }
                        input.readMessage(this.comparison);
                    }
                } else {
                    if (this.operand == null) {
                        this.operand = new FilterOperand();
                    }
                    input.readMessage(this.operand);
                }
            } else {
                return this;
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // Each field is read once into a local, then written only when non-null, in field-number
        // order to match computeSerializedSize.
        FilterOperand operand = this.operand;
        if (operand != null) {
            output.writeMessage(1, operand);
        }
        ComparisonFilter comparisonFilter = this.comparison;
        if (comparisonFilter != null) {
            output.writeMessage(2, comparisonFilter);
        }
        Boolean negated = this.negated;
        if (negated != null) {
            output.writeBool(3, negated.booleanValue());
        }
        String name = this.name;
        if (name != null) {
            output.writeString(4, name);
        }
        super.writeTo(output);
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof FilterTerm)) {
            return false;
        }
        FilterTerm otherTerm = (FilterTerm) obj;
        FilterOperand operand = this.operand;
        if (operand == null) {
            if (otherTerm.operand != null) {
                return false;
            }
        } else if (!operand.equals(otherTerm.operand)) {
            return false;
        }
        ComparisonFilter comparisonFilter = this.comparison;
        if (comparisonFilter == null) {
            if (otherTerm.comparison != null) {
                return false;
            }
        } else if (!comparisonFilter.equals(otherTerm.comparison)) {
            return false;
        }
        Boolean negated = this.negated;
        if (negated == null) {
            if (otherTerm.negated != null) {
                return false;
            }
        } else if (!negated.equals(otherTerm.negated)) {
            return false;
        }
        String name = this.name;
        if (name == null) {
            if (otherTerm.name != null) {
                return false;
            }
        } else if (!name.equals(otherTerm.name)) {
            return false;
        }
        // Null and empty unknown data count as equal; if this side has some, the other side's must
        // be equal.
        if (unknownFieldData != null && !unknownFieldData.isEmpty()) {
            return unknownFieldData.equals(otherTerm.unknownFieldData);
        }
        if (otherTerm.unknownFieldData == null || otherTerm.unknownFieldData.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Same fold as the other messages, done in steps: each step adds one field's hash, 0 for
        // null, and multiplies by 31; the unknown-data hash is added last without the multiply.
        int classHash = (getClass().getName().hashCode() + 527) * 31;
        FilterOperand operand = this.operand;
        int unknownHash = 0;
        int withOperand = (classHash + (operand == null ? 0 : operand.hashCode())) * 31;
        ComparisonFilter comparisonFilter = this.comparison;
        int withComparison = (withOperand + (comparisonFilter == null ? 0 : comparisonFilter.hashCode())) * 31;
        Boolean negated = this.negated;
        int withNegated = (withComparison + (negated == null ? 0 : negated.hashCode())) * 31;
        String name = this.name;
        int withName = (withNegated + (name == null ? 0 : name.hashCode())) * 31;
        // unknownHash stays 0 when the data is null or empty, so those two states hash the same,
        // as equals requires.
        if (!(this.unknownFieldData == null || this.unknownFieldData.isEmpty())) {
            unknownHash = this.unknownFieldData.hashCode();
        }
        return withName + unknownHash;
    }
}
