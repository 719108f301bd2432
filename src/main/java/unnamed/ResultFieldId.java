/*
 * Lists the Thrift field IDs of a result struct; its single constant maps field 0 to the name
 * "success".
 */
package unnamed;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TFieldIdEnum;

public enum ResultFieldId implements TFieldIdEnum {
    SUCCESS((short)0, "success");

    /**
     * Filled once at class load by the static block, keyed by field name, so a lookup by name
     * needs no scan of the constants.
     */
    private static final Map<String, ResultFieldId> byName = new HashMap<>();

    static {
        for (ResultFieldId field : EnumSet.allOf(ResultFieldId.class)) {
            byName.put(field.getFieldName(), field);
        }
    }

    private final short _thriftId;
    private final String _fieldName;

    ResultFieldId(short thriftId, String fieldName) {
        _thriftId = thriftId;
        _fieldName = fieldName;
    }

    @Override
    public String getFieldName() {
        return _fieldName;
    }

    @Override
    public short getThriftFieldId() {
        return _thriftId;
    }
}
