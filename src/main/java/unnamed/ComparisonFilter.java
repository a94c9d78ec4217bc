/*
 * Protocol-buffer nano message holding one comparison: a type code, a case flag and three strings,
 * each null when absent. computeSerializedSize and writeTo walk the same fields in field-number
 * order and must stay in step, because the size frames this message when FilterSet or FilterTerm
 * nest it. mergeFrom reads tagged values until the input ends, overwriting fields already set, and
 * keeps unrecognised data so writeTo can emit it again. equals and hashCode cover every field plus
 * that unknown data.
 */
package unnamed;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class ComparisonFilter extends ExtendableMessageNano<ComparisonFilter> {

    /**
     * Comparison type, a value from 0 to 4.
     */
    public Integer comparisonType = null;

    public Boolean caseSensitive = null;

    public String fieldName = null;

    public String valueText = null;

    public String matchText = null;

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (comparisonType != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, comparisonType.intValue());
        }
        if (caseSensitive != null) {
            caseSensitive.booleanValue();
            // Tag 16 is field 2 with varint wire type and takes one byte, and a bool always
            // encodes as one byte, so this adds 2.
            size += CodedOutputByteBufferNano.computeRawVarint32Size(16) + 1;
        }
        if (fieldName != null) {
            size += CodedOutputByteBufferNano.computeStringSize(3, fieldName);
        }
        if (valueText != null) {
            size += CodedOutputByteBufferNano.computeStringSize(4, valueText);
        }
        if (matchText != null) {
            size += CodedOutputByteBufferNano.computeStringSize(5, matchText);
        }
        return size;
    }

    /**
     * A cachedSize of -1 marks the serialized size as not yet computed; equals and hashCode treat
     * a null unknownFieldData as empty.
     */
    public ComparisonFilter() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    /**
     * Loops over tags and returns this at tag 0, the end of input, or when storeUnknownField
     * declines a tag; each field read replaces any earlier value, so repeated occurrences keep the
     * last one.
     */
    private final ComparisonFilter parseFields(CodedInputByteBufferNano input)
            throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            // Tag 8 is field 1 as a varint; tags 16, 26, 34 and 42 below are fields 2 to 5, the
            // last three being length-delimited strings.
            if (tag == 8) {
                // Position just after the tag, so the rewind in the catch lets storeUnknownField
                // read the value bytes again and keep them.
                int position = input.getPosition();
                try {
                    int valueInt = input.readInt32();
                    // Only 0 to 4 are accepted: a 7 throws here, comparisonType keeps its earlier
                    // value and the raw 7 goes to the catch.
                    if (valueInt < 0 || valueInt > 4) {
                        throw new IllegalArgumentException(new StringBuilder(46).append(valueInt).append(" is not a valid enum ComparisonType").toString());
                    }
                    comparisonType = valueInt;
                } catch (IllegalArgumentException ex) {
                    // Out-of-range values are kept as unknown field data
                    input.rewindToPosition(position);
                    storeUnknownField(input, tag);
                }
            } else if (tag == 16) {
                caseSensitive = Boolean.valueOf(input.readBool());
            } else if (tag == 26) {
                fieldName = input.readString();
            } else if (tag == 34) {
                valueText = input.readString();
            } else if (tag != 42) {
                if (!super.storeUnknownField(input, tag)) {
                    return this;
                }
            } else {
                matchText = input.readString();
            }
        }
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        return parseFields(input);
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        // Writes each non-null field under the same field number its size term uses, then unknown
        // fields last through super.writeTo.
        if (this.comparisonType != null) {
            output.writeInt32(1, this.comparisonType.intValue());
        }
        if (this.caseSensitive != null) {
            output.writeBool(2, this.caseSensitive.booleanValue());
        }
        if (this.fieldName != null) {
            output.writeString(3, this.fieldName);
        }
        if (this.valueText != null) {
            output.writeString(4, this.valueText);
        }
        if (this.matchText != null) {
            output.writeString(5, this.matchText);
        }
        super.writeTo(output);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof ComparisonFilter)) {
            return false;
        }
        ComparisonFilter filter = (ComparisonFilter) object;
        if (this.comparisonType == null) {
            if (filter.comparisonType != null) {
                return false;
            }
        } else if (!this.comparisonType.equals(filter.comparisonType)) {
            return false;
        }
        if (this.caseSensitive == null) {
            if (filter.caseSensitive != null) {
                return false;
            }
        } else if (!this.caseSensitive.equals(filter.caseSensitive)) {
            return false;
        }
        if (this.fieldName == null) {
            if (filter.fieldName != null) {
                return false;
            }
        } else if (!this.fieldName.equals(filter.fieldName)) {
            return false;
        }
        if (this.valueText == null) {
            if (filter.valueText != null) {
                return false;
            }
        } else if (!this.valueText.equals(filter.valueText)) {
            return false;
        }
        if (this.matchText == null) {
            if (filter.matchText != null) {
                return false;
            }
        } else if (!this.matchText.equals(filter.matchText)) {
            return false;
        }
        // When this side has unknown data, the result rests on the other side's data being equal;
        // null and empty count the same.
        if (this.unknownFieldData != null && !this.unknownFieldData.isEmpty()) {
            return this.unknownFieldData.equals(filter.unknownFieldData);
        }
        if (filter.unknownFieldData == null || filter.unknownFieldData.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Starts from 527 plus the class name's hash and, for each field in order, multiplies by
        // 31 and adds its hash, 0 for null; empty unknown data adds 0 so equal messages hash
        // alike.
        return ((((((((((((527 + getClass().getName().hashCode()) * 31) + (this.comparisonType == null ? 0 : this.comparisonType.intValue())) * 31) + (this.caseSensitive == null ? 0 : this.caseSensitive.hashCode())) * 31) + (this.fieldName == null ? 0 : this.fieldName.hashCode())) * 31) + (this.valueText == null ? 0 : this.valueText.hashCode())) * 31) + (this.matchText == null ? 0 : this.matchText.hashCode())) * 31) + ((this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? 0 : this.unknownFieldData.hashCode());
    }
}
