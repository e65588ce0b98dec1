/*
 * Holds a push rule with eight fields and moves it between a StructProtocol stream and a
 * JSONObject. read consumes fields until a stop marker, dispatching on field id and skipping any
 * field whose id or wire type does not match. write emits fields in id order, always writing the
 * numeric fields and writing the strings and the nested AdOccurrenceInfo only when non-null.
 * Presence of string and nested fields means non-null, and a flag array records which numeric
 * fields were assigned. equals compares every field value.
 */
package net.selvarel;

import org.json.JSONObject;

public class PushRule implements JsonStruct {
  /**
   * The struct is written with an empty name.
   */
  private static final StructDesc STRUCT_DESC = new StructDesc("");
  /**
   * Arguments are the JSON/field name, the wire type code and the field id. read checks the same
   * codes: 11 for strings, 8 for the int, 10 for longs and 12 for the nested struct. Ids 8 and 9
   * are not used, so read skips them.
   */
  private static final FieldDesc ACTION_ID_FIELD = new FieldDesc("actionId", (byte) 11, (short) 1);
  private static final FieldDesc TYPE_FIELD = new FieldDesc("type", (byte) 8, (short) 2);
  private static final FieldDesc RES_URI_FIELD = new FieldDesc("resUri", (byte) 11, (short) 3);
  private static final FieldDesc COUNT_FIELD = new FieldDesc("count", (byte) 10, (short) 4);
  private static final FieldDesc INTERVAL_FIELD = new FieldDesc("interval", (byte) 10, (short) 5);
  private static final FieldDesc EXTRA_FIELD = new FieldDesc("extra", (byte) 11, (short) 6);
  private static final FieldDesc DELAY_FIELD = new FieldDesc("delay", (byte) 10, (short) 7);
  private static final FieldDesc AD_OCCURRENCE_INFO_FIELD = new FieldDesc(
      "adOccurrenceInfo", (byte) 12, (short) 10);

  private String actionId;
  private int type;
  private String resUri;
  private long count;
  private long interval;
  private String extra;
  private long delay;
  private AdOccurrenceInfo adOccurrenceInfo;

  private static final int __TYPE_ISSET_ID = 0;
  private static final int __COUNT_ISSET_ID = 1;
  private static final int __INTERVAL_ISSET_ID = 2;
  private static final int __DELAY_ISSET_ID = 3;

  /**
   * One flag per numeric field, indexed by the __*_ISSET_ID constants. The flags are set when read
   * or fromJson assigns the field.
   */
  private boolean[] __isset_vector = new boolean[4];

  public void setTypeIsSet(boolean value) {
    __isset_vector[__TYPE_ISSET_ID] = value;
  }

  /** Returns true if field resUri is set (has been assigned a value) and false otherwise */
  public boolean hasResUri() {
    return this.resUri != null;
  }

  public void setCountIsSet(boolean value) {
    __isset_vector[__COUNT_ISSET_ID] = value;
  }

  public void setIntervalIsSet(boolean value) {
    __isset_vector[__INTERVAL_ISSET_ID] = value;
  }

  /** Returns true if field extra is set (has been assigned a value) and false otherwise */
  public boolean hasExtra() {
    return this.extra != null;
  }

  public void setDelayIsSet(boolean value) {
    __isset_vector[__DELAY_ISSET_ID] = value;
  }

  public boolean hasAdOccurrenceInfo() {
    return adOccurrenceInfo != null;
  }

  public boolean hasActionId() {
    return actionId != null;
  }

  /**
   * Fields are not cleared first, so anything absent from the input keeps its previous value. A
   * field with a mismatched wire type is skipped, leaving both its value and its flag unchanged.
   */
  @Override
  public void read(StructProtocol __thriftIn) throws BaseException {
    __thriftIn.readStructBegin();
    while (true) {
      FieldDesc __field = __thriftIn.readFieldBegin();
      // A field type of 0 is the stop marker written by writeFieldStop.
      if (__field.type == 0) {
        break;
      }

      switch (__field.id) {
        case 1: {
          if (__field.type == 11) {
            this.actionId = __thriftIn.readString();
          } else {
            ProtocolUtil.skip(__thriftIn, __field.type);
          }
          break;
        }
        case 2: // TYPE
          if (__field.type == 8) {
            this.type = __thriftIn.readI32();
            setTypeIsSet(true);
          } else {
            ProtocolUtil.skip(__thriftIn, __field.type);
          }
          break;

        case 3:
          if (__field.type == 11) {
            this.resUri = __thriftIn.readString();
          } else {
            ProtocolUtil.skip(__thriftIn, __field.type);
          }
          break;

        case 4: // COUNT
          if (__field.type == 10) {
            this.count = __thriftIn.readI64();
            setCountIsSet(true);
          } else {
            ProtocolUtil.skip(__thriftIn, __field.type);
          }
          break;

        case 5: // INTERVAL
          if (__field.type == 10) {
            this.interval = __thriftIn.readI64();
            setIntervalIsSet(true);
          } else {
            ProtocolUtil.skip(__thriftIn, __field.type);
          }
          break;

        case 6: // EXTRA
          if (__field.type == 11) {
            this.extra = __thriftIn.readString();
          } else {
            ProtocolUtil.skip(__thriftIn, __field.type);
          }
          break;

        case 7: // DELAY
          if (__field.type == 10) {
            this.delay = __thriftIn.readI64();
            setDelayIsSet(true);
          } else {
            ProtocolUtil.skip(__thriftIn, __field.type);
          }
          break;

        case 10: // AD_OCCURRENCE_INFO
          if (__field.type == 12) {
            // A fresh nested object is created for each occurrence and fills itself from the same
            // protocol.
            this.adOccurrenceInfo = new AdOccurrenceInfo();
            this.adOccurrenceInfo.read(__thriftIn);
          } else {
            ProtocolUtil.skip(__thriftIn, __field.type);
          }
          break;
        default:
          ProtocolUtil.skip(__thriftIn, __field.type);
          break;
      }
      // Runs after every field, whether it was read or skipped, so the protocol stays aligned.
      __thriftIn.readFieldEnd();
    }
    __thriftIn.readStructEnd();

    validate();
  }

  @Override
  public void write(StructProtocol __thriftOut) {
    validate();

    __thriftOut.writeStructBegin(STRUCT_DESC);
    if (this.actionId != null) {
      __thriftOut.writeFieldBegin(ACTION_ID_FIELD);
      __thriftOut.writeString(this.actionId);
      __thriftOut.writeFieldEnd();
    }
    __thriftOut.writeFieldBegin(TYPE_FIELD);
    __thriftOut.writeI32(this.type);
    __thriftOut.writeFieldEnd();
    if (this.resUri != null) {
      __thriftOut.writeFieldBegin(RES_URI_FIELD);
      __thriftOut.writeString(this.resUri);
      __thriftOut.writeFieldEnd();
    }
    __thriftOut.writeFieldBegin(COUNT_FIELD);
    __thriftOut.writeI64(this.count);
    __thriftOut.writeFieldEnd();
    __thriftOut.writeFieldBegin(INTERVAL_FIELD);
    __thriftOut.writeI64(this.interval);
    __thriftOut.writeFieldEnd();
    if (this.extra != null) {
      __thriftOut.writeFieldBegin(EXTRA_FIELD);
      __thriftOut.writeString(this.extra);
      __thriftOut.writeFieldEnd();
    }
    __thriftOut.writeFieldBegin(DELAY_FIELD);
    __thriftOut.writeI64(this.delay);
    __thriftOut.writeFieldEnd();
    if (this.adOccurrenceInfo != null) {
      __thriftOut.writeFieldBegin(AD_OCCURRENCE_INFO_FIELD);
      this.adOccurrenceInfo.write(__thriftOut);
      __thriftOut.writeFieldEnd();
    }
    __thriftOut.writeFieldStop();
    __thriftOut.writeStructEnd();
  }

  public void validate() {
  }

  /**
   * For each object field, both absent counts as equal, exactly one absent makes the rules
   * unequal, and both present are compared with equals. Example: actionId null against "" is
   * unequal. Numeric fields compare by value only, ignoring their set flags.
   */
  public boolean isEqualTo(PushRule that) {
    if (that == null) {
      return false;
    }

    boolean this_present_actionId = this.hasActionId();
    boolean that_present_actionId = that.hasActionId();
    if (this_present_actionId || that_present_actionId) {
      if (!(this_present_actionId && that_present_actionId)) {
        return false;
      }
      if (!(this.actionId.equals(that.actionId))) {
        return false;
      }
    }

    if (!(this.type == that.type)) {
      return false;
    }

    boolean this_present_resUri = this.hasResUri();
    boolean that_present_resUri = that.hasResUri();
    if (this_present_resUri || that_present_resUri) {
      if (!(this_present_resUri && that_present_resUri)) {
        return false;
      }
      if (!(this.resUri.equals(that.resUri))) {
        return false;
      }
    }

    if (!(this.count == that.count)) {
      return false;
    }

    if (!(this.interval == that.interval)) {
      return false;
    }

    boolean this_present_extra = this.hasExtra();
    boolean that_present_extra = that.hasExtra();
    if (this_present_extra || that_present_extra) {
      if (!(this_present_extra && that_present_extra)) {
        return false;
      }
      if (!(this.extra.equals(that.extra))) {
        return false;
      }
    }

    if (!(this.delay == that.delay)) {
      return false;
    }

    boolean this_present_adOccurrenceInfo = this.hasAdOccurrenceInfo();
    boolean that_present_adOccurrenceInfo = that.hasAdOccurrenceInfo();
    if (this_present_adOccurrenceInfo || that_present_adOccurrenceInfo) {
      if (!(this_present_adOccurrenceInfo && that_present_adOccurrenceInfo)) {
        return false;
      }
      // The nested structs compare with their own isEqualTo.
      if (!(this.adOccurrenceInfo.isEqualTo(that.adOccurrenceInfo))) {
        return false;
      }
    }

    return true;
  }

  /**
   * Keys come from the FieldDesc names. Numeric fields are always emitted and null object fields
   * are left out. The nested struct is written into a new JSONObject, and any exception is
   * rethrown as BaseException.
   */
  @Override
  public void toJson(JSONObject __json) throws BaseException {
    validate();

    try {
      if (this.actionId != null) {
        String __actionIdVieaance = this.actionId;
        __json.put(ACTION_ID_FIELD.getName(), __actionIdVieaance);
      }
      Integer __typeVieaance = this.type;
      __json.put(TYPE_FIELD.getName(), __typeVieaance);
      if (this.resUri != null) {
        String __resUriVieaance = this.resUri;
        __json.put(RES_URI_FIELD.getName(), __resUriVieaance);
      }
      Long __countVieaance = this.count;
      __json.put(COUNT_FIELD.getName(), __countVieaance);
      Long __intervalVieaance = this.interval;
      __json.put(INTERVAL_FIELD.getName(), __intervalVieaance);
      if (this.extra != null) {
        String __extraVieaance = this.extra;
        __json.put(EXTRA_FIELD.getName(), __extraVieaance);
      }
      Long __delayVieaance = this.delay;
      __json.put(DELAY_FIELD.getName(), __delayVieaance);
      if (this.adOccurrenceInfo != null) {
        AdOccurrenceInfo __adOccurrenceInfoVieaance = this.adOccurrenceInfo;
        JSONObject __adOccurrenceInfoStructJsonOutside = new JSONObject();
        __adOccurrenceInfoVieaance.toJson(__adOccurrenceInfoStructJsonOutside);
        __json.put(AD_OCCURRENCE_INFO_FIELD.getName(), __adOccurrenceInfoStructJsonOutside);
      }
    } catch (Exception e) {
      throw new BaseException(e);
    }
  }

  /**
   * Only keys present in the JSON overwrite fields; others keep their current values. The optInt
   * and optLong calls coerce numeric strings and fall back to 0 for values that cannot be
   * converted.
   */
  public void fromJson(JSONObject __json) throws BaseException {
    validate();

    try {
      if (__json.has(ACTION_ID_FIELD.getName())) {
        this.actionId = __json.optString(ACTION_ID_FIELD.getName());
      }
      if (__json.has(TYPE_FIELD.getName())) {
        this.type = __json.optInt(TYPE_FIELD.getName());
        setTypeIsSet(true);
      }
      if (__json.has(RES_URI_FIELD.getName())) {
        this.resUri = __json.optString(RES_URI_FIELD.getName());
      }
      if (__json.has(COUNT_FIELD.getName())) {
        this.count = __json.optLong(COUNT_FIELD.getName());
        setCountIsSet(true);
      }
      if (__json.has(INTERVAL_FIELD.getName())) {
        this.interval = __json.optLong(INTERVAL_FIELD.getName());
        setIntervalIsSet(true);
      }
      if (__json.has(EXTRA_FIELD.getName())) {
        this.extra = __json.optString(EXTRA_FIELD.getName());
      }
      if (__json.has(DELAY_FIELD.getName())) {
        this.delay = __json.optLong(DELAY_FIELD.getName());
        setDelayIsSet(true);
      }
      if (__json.has(AD_OCCURRENCE_INFO_FIELD.getName())) {
        this.adOccurrenceInfo = new AdOccurrenceInfo();
        this.adOccurrenceInfo.fromJson(__json.optJSONObject(AD_OCCURRENCE_INFO_FIELD.getName()));
      }
    } catch (Exception e) {
      throw new BaseException(e);
    }
  }

  @Override
  public boolean equals(Object that) {
    if (that == null) {
      return false;
    }
    if (that instanceof PushRule) {
      return this.isEqualTo((PushRule) that);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Every instance returns the same value, which keeps equal rules consistent with equals but
    // puts all rules in one hash bucket.
    return 0;
  }
}
