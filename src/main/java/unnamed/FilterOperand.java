package unnamed;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.MessageNano;

/**
 * Field 1 of FilterTerm. Its own fields are not read by any caller, so every field it is given is kept as unknown
 * field data and written back unchanged.
 */
public final class FilterOperand extends ExtendableMessageNano<FilterOperand> {

    public FilterOperand() {
        this.unknownFieldData = null;
        this.cachedSize = -1;
    }

    @Override
    public final MessageNano mergeFrom(CodedInputByteBufferNano input) throws java.io.IOException {
        while (true) {
            int tag = input.readTag();
            if (tag == 0 || !super.storeUnknownField(input, tag)) {
                return this;
            }
        }
    }

    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof FilterOperand)) {
            return false;
        }
        FilterOperand other = (FilterOperand) object;
        boolean empty = unknownFieldData == null || unknownFieldData.isEmpty();
        boolean otherEmpty = other.unknownFieldData == null || other.unknownFieldData.isEmpty();
        return empty ? otherEmpty : unknownFieldData.equals(other.unknownFieldData);
    }

    @Override
    public final int hashCode() {
        return getClass().getName().hashCode() * 31
                + (unknownFieldData == null || unknownFieldData.isEmpty() ? 0 : unknownFieldData.hashCode());
    }
}
