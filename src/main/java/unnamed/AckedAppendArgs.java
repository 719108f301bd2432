/*
 * Holds one optional Event as the Thrift argument struct ackedAppend_args, with field id 1
 * carrying the Event. read and write look up a scheme factory by the protocol's scheme class, and
 * the one registered factory yields Scheme. Scheme walks the incoming fields until the stop
 * marker, and it writes evt only when evt is non-null. Whether evt counts as set depends only on
 * evt being non-null, so clear, unsetEvt and setEvtIsSet(false) all reach the same state. validate
 * runs after every read and before every write, and it delegates to the nested Event.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

import org.apache.thrift.TBase;
import org.apache.thrift.TBaseHelper;
import org.apache.thrift.TException;
import org.apache.thrift.TFieldIdEnum;
import org.apache.thrift.meta_data.FieldMetaData;
import org.apache.thrift.meta_data.StructMetaData;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.scheme.IScheme;
import org.apache.thrift.scheme.SchemeFactory;
import org.apache.thrift.scheme.StandardScheme;

public class AckedAppendArgs implements TBase<AckedAppendArgs, AckedAppendArgs.AckedAppendArgsField>, Serializable, Cloneable {
  private static final TStruct STRUCT_DESC = new TStruct("ackedAppend_args");

  /**
   * Field header written before evt: type 12 marks a nested struct, and id 1 must match both the
   * case 1 branch in Scheme.read and AckedAppendArgsField.EVT.
   */
  private static final TField FIELD_DESC = new TField("evt", (byte)12, (short)1);

  /**
   * Keyed by the scheme class a protocol reports. Only StandardScheme is registered, so read and
   * write find a factory only for protocols whose getScheme returns StandardScheme.
   */
  private static final Map<Class<? extends IScheme>, SchemeFactory> schemeFactories =
      new HashMap<Class<? extends IScheme>, SchemeFactory>();

  static {
    schemeFactories.put(StandardScheme.class, new SchemeFactory2());
  }

  public Event evt;

  /** The set of fields this struct contains. */
  public static enum AckedAppendArgsField implements TFieldIdEnum {
    EVT((short)1, "evt");

    private static final Map<String, AckedAppendArgsField> byName = new HashMap<String, AckedAppendArgsField>();

    static {
      for (AckedAppendArgsField field : EnumSet.allOf(AckedAppendArgsField.class)) {
        byName.put(field.getFieldName(), field);
      }
    }

    /**
     * Find the field constant that matches fieldId, or null if its not found.
     */
    public static AckedAppendArgsField findByThriftId(int fieldId) {
      // Any id other than 1 yields null, which is how fieldForId reports a field this struct does
      // not know.
      switch(fieldId) {
        case 1: // EVT
          return EVT;
        default:
          return null;
      }
    }

    private final short _thriftId;
    private final String _fieldName;

    AckedAppendArgsField(short thriftId, String fieldName) {
      _thriftId = thriftId;
      _fieldName = fieldName;
    }

    @Override
    public short getThriftFieldId() {
      return _thriftId;
    }

    @Override
    public String getFieldName() {
      return _fieldName;
    }
  }

  public static final Map<AckedAppendArgsField, FieldMetaData> metaDataMap;
  static {
    Map<AckedAppendArgsField, FieldMetaData> tmpMap = new EnumMap<AckedAppendArgsField, FieldMetaData>(AckedAppendArgsField.class);
    tmpMap.put(AckedAppendArgsField.EVT, new FieldMetaData("evt", (byte)3, 
        new StructMetaData((byte)12, Event.class)));
    // The map is wrapped read-only and then registered with FieldMetaData under this class, so
    // code that asks Thrift for this struct's metadata gets this same map.
    metaDataMap = Collections.unmodifiableMap(tmpMap);
    FieldMetaData.addStructMetaDataMap(AckedAppendArgs.class, metaDataMap);
  }

  public AckedAppendArgs() {
  }

  /**
   * Performs a deep copy on <i>other</i>.
   */
  public AckedAppendArgs(AckedAppendArgs other) {
    // An unset evt stays null in the copy. A set evt is rebuilt through Event's copy constructor,
    // so the copy holds a new Event object rather than the same reference.
    if (other.isSetEvt()) {
      this.evt = new Event(other.evt);
    }
  }

  @Override
  public AckedAppendArgs deepCopy() {
    return new AckedAppendArgs(this);
  }

  @Override
  public void clear() {
    this.evt = null;
  }

  public Event getEvt() {
    return this.evt;
  }

  public AckedAppendArgs setEvt(Event evt) {
    this.evt = evt;
    return this;
  }

  public void unsetEvt() {
    this.evt = null;
  }

  /** Returns true if field evt is set (has been assigned a value) and false otherwise */
  public boolean isSetEvt() {
    return this.evt != null;
  }

  /**
   * Passing true changes nothing, because set-ness is derived from evt being non-null. Only false
   * has an effect, and it clears evt.
   */
  public void setEvtIsSet(boolean value) {
    if (!value) {
      this.evt = null;
    }
  }

  @Override
  public void setFieldValue(AckedAppendArgsField field, Object value) {
    switch (field) {
    case EVT:
      if (value == null) {
        unsetEvt();
      } else {
        setEvt((Event)value);
      }
      break;

    }
  }

  @Override
  public Object getFieldValue(AckedAppendArgsField field) {
    switch (field) {
    case EVT:
      return getEvt();

    }
    throw new IllegalStateException();
  }

  /** Returns true if field corresponding to fieldID is set (has been assigned a value) and false otherwise */
  @Override
  public boolean isSet(AckedAppendArgsField field) {
    if (field == null) {
      throw new IllegalArgumentException();
    }

    switch (field) {
    case EVT:
      return isSetEvt();
    }
    throw new IllegalStateException();
  }

  @Override
  public boolean equals(Object that) {
    if (that == null)
      return false;
    if (that instanceof AckedAppendArgs)
      return this.deepEquals((AckedAppendArgs)that);
    return false;
  }

  public boolean deepEquals(AckedAppendArgs that) {
    if (that == null)
      return false;

    boolean this_present_evt = true && this.isSetEvt();
    boolean that_present_evt = true && that.isSetEvt();
    // When both sides are absent they count as equal, and when exactly one is present the result
    // is false. When both are present the result comes from Event.deepEquals. For example, evt
    // null here and set on that gives false at the inner check.
    if (this_present_evt || that_present_evt) {
      if (!(this_present_evt && that_present_evt))
        return false;
      if (!this.evt.deepEquals(that.evt))
        return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    return 0;
  }

  @Override
  public int compareTo(AckedAppendArgs other) {
    // An instance of another class is ordered by class name, before any field is compared.
    if (!AckedAppendArgs.class.equals(other.getClass())) {
      return AckedAppendArgs.class.getName().compareTo(other.getClass().getName());
    }

    int lastComparison = 0;
    AckedAppendArgs typedOther = other;

    // Boolean ordering puts false before true, so an instance with evt unset sorts before one with
    // evt set. The Events themselves are compared only when both are set.
    lastComparison = Boolean.valueOf(isSetEvt()).compareTo(typedOther.isSetEvt());
    if (lastComparison != 0) {
      return lastComparison;
    }
    if (isSetEvt()) {
      lastComparison = TBaseHelper.compareTo(this.evt, typedOther.evt);
      if (lastComparison != 0) {
        return lastComparison;
      }
    }
    return 0;
  }

  @Override
  public AckedAppendArgsField fieldForId(int fieldId) {
    return AckedAppendArgsField.findByThriftId(fieldId);
  }

  @Override
  public void read(TProtocol iprot) throws TException {
    schemeFactories.get(iprot.getScheme()).getScheme().read(iprot, this);
  }

  @Override
  public void write(TProtocol oprot) throws TException {
    schemeFactories.get(oprot.getScheme()).getScheme().write(oprot, this);
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer("ackedAppend_args(");

    sb.append("evt:");
    if (this.evt == null) {
      sb.append("null");
    } else {
      sb.append(this.evt);
    }
    sb.append(")");
    return sb.toString();
  }

  public void validate() throws TException {
    // validate the nested struct, if present
    if (evt != null) {
      evt.validate();
    }
  }

  private static class SchemeFactory2 implements SchemeFactory {
    @Override
    public Scheme getScheme() {
      return new Scheme();
    }
  }

  private static class Scheme extends StandardScheme<AckedAppendArgs> {

    @Override
    public void read(TProtocol iprot, AckedAppendArgs struct) throws TException {
      TField schemeField;
      iprot.readStructBegin();
      while (true)
      {
        schemeField = iprot.readFieldBegin();
        // 0 marks the end of the struct
        if (schemeField.type == 0) { 
          break;
        }
        switch (schemeField.id) {
          case 1: // EVT
            // 12 is the struct type
            if (schemeField.type == 12) {
              // A fresh Event replaces any earlier value before reading, so if field 1 repeats in
              // the stream, the last one read is kept.
              struct.evt = new Event();
              struct.evt.read(iprot);
              struct.setEvtIsSet(true);
            } else { 
              // A field 1 of the wrong type is skipped, which leaves evt as it was: null on a
              // newly built struct.
              TProtocolUtil.skip(iprot, schemeField.type);
            }
            break;
          default:
            // Unknown field ids are skipped instead of failing, so a stream carrying extra fields
            // still parses.
            TProtocolUtil.skip(iprot, schemeField.type);
        }
        iprot.readFieldEnd();
      }
      iprot.readStructEnd();

      // Runs after readStructEnd, so the nested Event is checked only once the whole struct has
      // been consumed.
      struct.validate();
    }

    @Override
    public void write(TProtocol oprot, AckedAppendArgs struct) throws TException {
      // Validation happens before writeStructBegin, so if the Event fails validation, the write
      // stops before any bytes of this struct are emitted.
      struct.validate();

      oprot.writeStructBegin(AckedAppendArgs.STRUCT_DESC);
      if (struct.evt != null) {
        oprot.writeFieldBegin(AckedAppendArgs.FIELD_DESC);
        struct.evt.write(oprot);
        oprot.writeFieldEnd();
      }
      // The stop marker is written even when evt is absent, which produces an empty struct that
      // read ends on at once.
      oprot.writeFieldStop();
      oprot.writeStructEnd();
    }

  }

}
