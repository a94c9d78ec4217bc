/*
 * Protocol-buffer nano message grouping a priority, a label, a repeated list of FilterTerm
 * messages, a negation flag and one ComparisonFilter. mergeFrom appends each parsed run of field-3
 * terms to the existing array, overwrites the single-value fields and merges the comparison into
 * any existing instance. writeTo and computeSerializedSize walk the fields in the same order and
 * both skip null entries in terms, so they stay consistent; equals and hashCode compare terms
 * element-wise through InternalNano.
 */
package unnamed;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

public final class FilterSet extends ExtendableMessageNano<FilterSet> {

    private static volatile FilterSet[] emptyArrayCache;

    public Integer priority = null;

    public String label = null;

    /**
     * Starts as FilterTerm's shared empty array, so readers need no null check after construction;
     * parsing replaces it with a new array rather than writing into it.
     */
    public FilterTerm[] terms = FilterTerm.emptyArray();

    /**
     * Private, so in this class only mergeFrom sets it, and the size, write, equals and hashCode
     * methods read it.
     */
    private Boolean negated = null;

    public ComparisonFilter comparison = null;

    @Override
    protected final int computeSerializedSize() {
        int size = super.computeSerializedSize();
        if (priority != null) {
            size += CodedOutputByteBufferNano.computeInt32Size(1, priority.intValue());
        }
        if (label != null) {
            size += CodedOutputByteBufferNano.computeStringSize(2, label);
        }
        // Each non-null term counts as its own field-3 entry with tag, length and body; null
        // entries are skipped here and in writeTo alike.
        if (terms != null && terms.length > 0) {
            for (int i = 0; i < terms.length; i++) {
                FilterTerm term = terms[i];
                if (term != null) {
                    size += CodedOutputByteBufferNano.computeMessageSize(3, term);
                }
            }
        }
        if (negated != null) {
            negated.booleanValue();
            // Tag 32 is field 4 varint, one byte, plus one byte for the bool, so this adds 2.
            size += CodedOutputByteBufferNano.computeRawVarint32Size(32) + 1;
        }
        if (comparison != null) {
            size += CodedOutputByteBufferNano.computeMessageSize(5, comparison);
        }
        return size;
    }

    public FilterSet() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    public static FilterSet[] emptyArray() {
        if (emptyArrayCache == null) {
            synchronized (InternalNano.LAZY_INIT_LOCK) {
                if (emptyArrayCache == null) {
                    emptyArrayCache = new FilterSet[0];
                }
            }
        }
        return emptyArrayCache;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0) {
                return this;
            }
            if (tag == 8) {
                priority = input.readInt32();
            } else {
                if (tag == 18) {
                    label = input.readString();
                } else {
                    if (tag != 26) {
                        if (tag != 32) {
                            if (tag != 42) {
                                if (!super.storeUnknownField(input, tag)) {
                                    break;
                                }
                            } else {
                                // Reuses an existing comparison so repeated field-5 data merges
                                // into one ComparisonFilter.
                                if (comparison == null) {
                                    comparison = new ComparisonFilter();
                                }
                                input.readMessage(comparison);
                            }
                        } else {
                            negated = Boolean.valueOf(input.readBool());
                        }
                    } else {
                        // Counts the consecutive field-3 entries starting at the tag just read,
                        // then rewinds so none are consumed yet.
                        int length = WireFormatNano.getRepeatedFieldArrayLength(input, 26);
                        FilterTerm[] oldArray = terms;
                        int oldLength = oldArray == null ? 0 : oldArray.length;
                        // New entries go after the old ones: with 2 existing terms and a run of 3,
                        // the array has 5 slots and slots 2, 3 and 4 are filled.
                        FilterTerm[] newArray = new FilterTerm[length + oldLength];
                        if (oldLength != 0) {
                            System.arraycopy(oldArray, 0, newArray, 0, oldLength);
                        }
                        // All but the last entry are read here, each followed by reading the next
                        // tag, already known to be 26; the last is read after the loop so the tag
                        // after the run is left for the outer readTag.
                        while (oldLength < newArray.length - 1) {
                            newArray[oldLength] = new FilterTerm();
                            input.readMessage(newArray[oldLength]);
                            input.readTag();
                            oldLength++;
                        }
                        newArray[oldLength] = new FilterTerm();
                        input.readMessage(newArray[oldLength]);
                        // Terms outside one consecutive run are handled on later passes, each
                        // appending to the array built before.
                        terms = newArray;
                    }
                }
            }
        }
        return this;
    }

    @Override
    public final void writeTo(CodedOutputByteBufferNano output) throws java.io.IOException {
        if (priority != null) {
            output.writeInt32(1, priority.intValue());
        }
        if (label != null) {
            output.writeString(2, label);
        }
        if (terms != null && terms.length > 0) {
            for (int i = 0; i < terms.length; i++) {
                FilterTerm term = terms[i];
                if (term != null) {
                    output.writeMessage(3, term);
                }
            }
        }
        if (negated != null) {
            output.writeBool(4, negated.booleanValue());
        }
        if (comparison != null) {
            output.writeMessage(5, comparison);
        }
        super.writeTo(output);
    }

    @Override
    public final boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof FilterSet)) {
            return false;
        }
        FilterSet filterSet = (FilterSet) object;
        if (this.priority == null) {
            if (filterSet.priority != null) {
                return false;
            }
        } else if (!this.priority.equals(filterSet.priority)) {
            return false;
        }
        if (this.label == null) {
            if (filterSet.label != null) {
                return false;
            }
        } else if (!this.label.equals(filterSet.label)) {
            return false;
        }
        // Term arrays are compared element by element through InternalNano.
        if (!InternalNano.equals(this.terms, filterSet.terms)) {
            return false;
        }
        if (this.negated == null) {
            if (filterSet.negated != null) {
                return false;
            }
        } else if (!this.negated.equals(filterSet.negated)) {
            return false;
        }
        if (this.comparison == null) {
            if (filterSet.comparison != null) {
                return false;
            }
        } else if (!this.comparison.equals(filterSet.comparison)) {
            return false;
        }
        // Null and empty unknown data count as equal; if this side has some, the other side's must
        // be equal.
        if (this.unknownFieldData != null && !this.unknownFieldData.isEmpty()) {
            return this.unknownFieldData.equals(filterSet.unknownFieldData);
        }
        if (filterSet.unknownFieldData == null || filterSet.unknownFieldData.isEmpty()) {
            return true;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Folds priority, label, terms, negated and comparison in order with factor 31 from a
        // class-name seed, then adds the unknown-data hash, 0 when null or empty.
        int result = ((((((((527 + getClass().getName().hashCode()) * 31 + (this.priority == null ? 0 : this.priority.hashCode())) * 31) + (this.label == null ? 0 : this.label.hashCode())) * 31) + InternalNano.hashCode(this.terms)) * 31) + (this.negated == null ? 0 : this.negated.hashCode())) * 31;
        ComparisonFilter lastItem = this.comparison;
        return ((result + (lastItem == null ? 0 : lastItem.hashCode())) * 31) + ((this.unknownFieldData == null || this.unknownFieldData.isEmpty()) ? 0 : this.unknownFieldData.hashCode());
    }
}
