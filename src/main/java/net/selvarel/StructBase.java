/*
 * Maps record objects to and from a tagged struct stream and to and from JSON, by reflection. Both
 * directions start from fields(), which collects and caches a class's serialisable fields.
 * writeStruct and readStruct walk those fields and hand each value to writeValue or readValue,
 * which pick an encoding from typeOf and recurse into maps, collections and nested objects. The
 * JSON side mirrors this through writeJson/toJsonValue and readJson/fromJsonValue, keyed by field
 * name instead of wire id. A JsonStruct that is not a StructBase gets its own read, write, toJson
 * or fromJson called instead of the reflective walk.
 */
package net.selvarel;

import android.util.Base64;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import static net.selvarel.StructProtocol.BOOL;
import static net.selvarel.StructProtocol.BYTE;
import static net.selvarel.StructProtocol.DOUBLE;
import static net.selvarel.StructProtocol.I16;
import static net.selvarel.StructProtocol.I32;
import static net.selvarel.StructProtocol.I64;
import static net.selvarel.StructProtocol.LIST;
import static net.selvarel.StructProtocol.MAP;
import static net.selvarel.StructProtocol.SET;
import static net.selvarel.StructProtocol.STOP;
import static net.selvarel.StructProtocol.STRING;
import static net.selvarel.StructProtocol.STRUCT;

/**
 * Base of the record structs. Every instance field (static, transient and @Ignore fields
 * excepted, superclass fields included) is read and written through a StructProtocol and to or
 * from JSON under its own name. Null fields are left out. A field's wire id is derived from its
 * name, so stored records stay readable when fields are added. Nested values may be other structs,
 * any object with a no-arg constructor, lists, sets and maps.
 */
public abstract class StructBase implements JsonStruct {
    /**
     * Per-class cache of the result of fields(). It is a concurrent map, so several threads may
     * serialise at once. Two threads that miss on the same class both compute the list, and one
     * array replaces the other.
     */
    private static final Map<Class<?>, Field[]> FIELDS = new ConcurrentHashMap<>();

    /**
     * Each of these four overrides hands this to a static helper. Because this is a StructBase,
     * the helper walks the fields instead of calling back into these methods.
     */
    @Override
    public void read(StructProtocol in) throws BaseException {
        readStruct(in, this);
    }

    @Override
    public void write(StructProtocol out) {
        writeStruct(out, this);
    }

    @Override
    public void toJson(JSONObject json) throws BaseException {
        writeJson(json, this);
    }

    @Override
    public void fromJson(JSONObject json) throws BaseException {
        readJson(json, this);
    }

    static Field[] fields(Class<?> c) {
        Field[] r = FIELDS.get(c);
        if (r == null) {
            List<Field> list = new ArrayList<>();
            // Detects two kept fields with the same 15-bit id. This happens when a superclass
            // repeats a field name, or when two names' hash codes agree in their low 15 bits.
            Set<Short> ids = new HashSet<>();
            for (Class<?> k = c; k != null && k != StructBase.class && k != Object.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()
                            || f.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    if (!ids.add(id(f))) {
                        throw new IllegalStateException("field id clash: " + f);
                    }
                    // Lets get() and set() reach private fields without an access check failing.
                    f.setAccessible(true);
                    list.add(f);
                }
            }
            r = list.toArray(new Field[0]);
            FIELDS.put(c, r);
        }
        return r;
    }

    /**
     * The id is the name's String.hashCode masked to its low 15 bits, so it is always 0..32767 and
     * never negative as a short. For example, a field named "ab" hashes to 97*31+98 = 3105 and
     * keeps id 3105. The id depends only on the name: renaming a field changes it, while adding or
     * reordering fields does not.
     */
    static short id(Field f) {
        return (short) (f.getName().hashCode() & 0x7fff);
    }

    /**
     * Primitive and boxed forms share a code, and float shares DOUBLE. byte[] shares STRING with
     * String. Map is tested before Set and Set before Collection, so a Set gets SET rather than
     * LIST. Any class not listed, Object included, is STRUCT.
     */
    static byte typeOf(Class<?> c) {
        if (c == boolean.class || c == Boolean.class) return BOOL;
        if (c == byte.class || c == Byte.class) return BYTE;
        if (c == short.class || c == Short.class) return I16;
        if (c == int.class || c == Integer.class) return I32;
        if (c == long.class || c == Long.class) return I64;
        if (c == double.class || c == Double.class || c == float.class || c == Float.class) return DOUBLE;
        if (c == String.class || c == byte[].class) return STRING;
        if (Map.class.isAssignableFrom(c)) return MAP;
        if (Set.class.isAssignableFrom(c)) return SET;
        if (Collection.class.isAssignableFrom(c)) return LIST;
        return STRUCT;
    }

    /**
     * Strips type arguments and keeps the raw class. Only a Class or a ParameterizedType is
     * expected here.
     */
    static Class<?> raw(Type t) {
        return (Class<?>) (t instanceof ParameterizedType ? ((ParameterizedType) t).getRawType() : t);
    }

    /** The i-th type argument of a list, set or map type; String when it is not given. */
    static Type arg(Type t, int i) {
        // A raw List or Map field therefore reads and writes its elements as strings. For example,
        // a raw Map is handled as Map<String, String>.
        return t instanceof ParameterizedType ? ((ParameterizedType) t).getActualTypeArguments()[i] : String.class;
    }

    /**
     * Wraps IllegalAccessException as unchecked. Fields from fields() have already been made
     * accessible.
     */
    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object v) throws BaseException {
        // A null meant for a primitive field is dropped, and the field keeps its current value.
        // For example, a JSON null for an int field leaves it at 0. Any other failure, such as a
        // value of the wrong type, becomes a BaseException naming the field.
        if (v == null && f.getType().isPrimitive()) {
            return;
        }
        try {
            f.set(o, v);
        } catch (Exception e) {
            throw new BaseException("cannot set " + f.getName(), e);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T newInstance(Class<T> c) throws BaseException {
        try {
            // Abstract types and interfaces get insertion-ordered defaults: Map gets
            // LinkedHashMap, Set gets LinkedHashSet, and any other Collection gets ArrayList. The
            // Set test must come before the Collection test. Concrete classes need a no-arg
            // constructor, which may be private; without one this throws BaseException.
            if (Map.class.isAssignableFrom(c) && Modifier.isAbstract(c.getModifiers())) return (T) new LinkedHashMap<>();
            if (Set.class.isAssignableFrom(c) && Modifier.isAbstract(c.getModifiers())) return (T) new LinkedHashSet<>();
            if (Collection.class.isAssignableFrom(c) && Modifier.isAbstract(c.getModifiers())) return (T) new ArrayList<>();
            Constructor<T> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            return k.newInstance();
        } catch (Exception e) {
            throw new BaseException("cannot create " + c.getName(), e);
        }
    }

    static void writeStruct(StructProtocol out, Object o) {
        // Excluding StructBase here stops endless recursion: StructBase.write calls writeStruct,
        // which would otherwise call write again.
        if (o instanceof JsonStruct && !(o instanceof StructBase)) {
            ((JsonStruct) o).write(out);
            return;
        }
        // Null fields are not written at all, so on reading they keep whatever the fresh instance
        // holds. The stream is each present field's header and value, then a STOP field.
        out.writeStructBegin(null);
        for (Field f : fields(o.getClass())) {
            Object v = get(f, o);
            if (v != null) {
                // The wire type comes from the field's declared type, not from the runtime class
                // of its value.
                out.writeFieldBegin(new FieldDesc(f.getName(), typeOf(f.getType()), id(f)));
                writeValue(out, f.getGenericType(), v);
                out.writeFieldEnd();
            }
        }
        out.writeFieldStop();
        out.writeStructEnd();
    }

    /**
     * Encodes v by the declared type t and casts it to match. Numbers are narrowed through
     * byteValue, shortValue and the like, and a float is written widened to double.
     */
    static void writeValue(StructProtocol out, Type t, Object v) {
        switch (typeOf(raw(t))) {
            case BOOL: out.writeBool((Boolean) v); break;
            case BYTE: out.writeByte(((Number) v).byteValue()); break;
            case I16: out.writeI16(((Number) v).shortValue()); break;
            case I32: out.writeI32(((Number) v).intValue()); break;
            case I64: out.writeI64(((Number) v).longValue()); break;
            case DOUBLE: out.writeDouble(((Number) v).doubleValue()); break;
            case STRING:
                if (v instanceof byte[]) {
                    out.writeBinary((byte[]) v);
                } else {
                    out.writeString((String) v);
                }
                break;
            case MAP: {
                Map<?, ?> m = (Map<?, ?>) v;
                // Entries are counted first because the size header comes before them and entries
                // with a null key or value are dropped. For example, {a=1, b=null} is written with
                // size 1.
                int n = 0;
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) n++;
                }
                out.writeMapBegin(typeOf(raw(arg(t, 0))), typeOf(raw(arg(t, 1))), n);
                for (Map.Entry<?, ?> e : m.entrySet()) {
                    if (e.getKey() != null && e.getValue() != null) {
                        writeValue(out, arg(t, 0), e.getKey());
                        writeValue(out, arg(t, 1), e.getValue());
                    }
                }
                break;
            }
            case SET:
            case LIST: {
                // Nulls are filtered into a copy first so that the size header matches the
                // elements written. Sets use the same list framing.
                List<Object> items = new ArrayList<>();
                for (Object e : (Collection<?>) v) {
                    if (e != null) items.add(e);
                }
                out.writeListBegin(typeOf(raw(arg(t, 0))), items.size());
                for (Object e : items) {
                    writeValue(out, arg(t, 0), e);
                }
                break;
            }
            default:
                // Nested objects recurse into writeStruct, which uses the value's runtime class to
                // find its fields.
                writeStruct(out, v);
        }
    }

    /**
     * Reads field headers until STOP and matches each one to a field by both id and wire type.
     * Matched values are set on o and unmatched ones are skipped. Fields missing from the stream
     * keep their current values.
     */
    static void readStruct(StructProtocol in, Object o) throws BaseException {
        if (o instanceof JsonStruct && !(o instanceof StructBase)) {
            ((JsonStruct) o).read(in);
            return;
        }
        Field[] fs = fields(o.getClass());
        in.readStructBegin();
        for (FieldDesc fd = in.readFieldBegin(); fd.type != STOP; fd = in.readFieldBegin()) {
            Field f = null;
            for (Field k : fs) {
                // fields() rejects duplicate ids, so at most one field can match here.
                if (id(k) == fd.id && typeOf(k.getType()) == fd.type) f = k;
            }
            // An unknown id, or a known one with another wire type, is skipped.
            if (f == null) {
                ProtocolUtil.skip(in, fd.type);
            } else {
                set(f, o, readValue(in, f.getGenericType()));
            }
            in.readFieldEnd();
        }
        in.readStructEnd();
    }

    @SuppressWarnings("unchecked")
    static Object readValue(StructProtocol in, Type t) throws BaseException {
        // Decodes according to the declared type t, not the wire header, and returns a boxed
        // value. Callers have already checked that the wire type agrees.
        Class<?> c = raw(t);
        switch (typeOf(c)) {
            case BOOL: return in.readBool();
            case BYTE: return in.readByte();
            case I16: return in.readI16();
            case I32: return in.readI32();
            case I64: return in.readI64();
            case DOUBLE: {
                double d = in.readDouble();
                // The wire only carries doubles, so a float field gets the value narrowed back to
                // float.
                return c == float.class || c == Float.class ? (Object) (float) d : (Object) d;
            }
            case STRING: return c == byte[].class ? in.readBinary() : in.readString();
            case MAP: {
                int[] h = in.readMapBegin();
                Map<Object, Object> m = (Map<Object, Object>) newInstance(c);
                // If the stream's key or value type differs from the declared one, every entry is
                // skipped so the stream stays aligned. In that case an empty map is returned. For
                // example, a Map<String, Integer> field meeting I64 values comes back empty.
                boolean match = h[0] == typeOf(raw(arg(t, 0))) && h[1] == typeOf(raw(arg(t, 1)));
                for (int i = 0; i < h[2]; i++) {
                    if (match) {
                        Object k = readValue(in, arg(t, 0));
                        // The key is read before the value, matching the order in which writeValue
                        // wrote them.
                        m.put(k, readValue(in, arg(t, 1)));
                    } else {
                        ProtocolUtil.skip(in, (byte) h[0]);
                        ProtocolUtil.skip(in, (byte) h[1]);
                    }
                }
                return m;
            }
            case SET:
            case LIST: {
                int[] h = in.readListBegin();
                Collection<Object> col = (Collection<Object>) newInstance(c);
                // Lists and sets follow the same rule: a mismatched element type leaves the
                // collection empty. A set collapses duplicate elements as they are added.
                boolean match = h[0] == typeOf(raw(arg(t, 0)));
                for (int i = 0; i < h[1]; i++) {
                    if (match) {
                        col.add(readValue(in, arg(t, 0)));
                    } else {
                        ProtocolUtil.skip(in, (byte) h[0]);
                    }
                }
                return col;
            }
            default: {
                // A nested object is created through its no-arg constructor and then filled by
                // readStruct.
                Object o = newInstance(c);
                readStruct(in, o);
                return o;
            }
        }
    }

    /**
     * Each non-null field is written under its own name, and null fields are omitted. Any failure,
     * a nested BaseException included, is wrapped in a new BaseException.
     */
    static void writeJson(JSONObject json, Object o) throws BaseException {
        if (o instanceof JsonStruct && !(o instanceof StructBase)) {
            ((JsonStruct) o).toJson(json);
            return;
        }
        try {
            for (Field f : fields(o.getClass())) {
                Object v = get(f, o);
                if (v != null) {
                    json.put(f.getName(), toJsonValue(v));
                }
            }
        } catch (Exception e) {
            throw new BaseException(e);
        }
    }

    /**
     * Dispatches on the value's runtime class, whereas writeValue goes by the declared type.
     * byte[] becomes Base64 without line breaks. Map keys become String.valueOf(key). Null keys,
     * values and elements are dropped. Anything else is written as a nested object.
     */
    static Object toJsonValue(Object v) throws Exception {
        if (v instanceof byte[]) {
            return Base64.encodeToString((byte[]) v, Base64.NO_WRAP);
        }
        if (v instanceof String || v instanceof Number || v instanceof Boolean) {
            return v;
        }
        if (v instanceof Map) {
            JSONObject j = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    j.put(String.valueOf(e.getKey()), toJsonValue(e.getValue()));
                }
            }
            return j;
        }
        if (v instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object e : (Collection<?>) v) {
                if (e != null) a.put(toJsonValue(e));
            }
            return a;
        }
        JSONObject j = new JSONObject();
        writeJson(j, v);
        return j;
    }

    /**
     * A null json leaves o untouched. Only keys that match field names are read, and others are
     * ignored. A key present with a JSON null value reaches set() as null, which clears an object
     * field and leaves a primitive one as it was.
     */
    static void readJson(JSONObject json, Object o) throws BaseException {
        if (json == null) {
            return;
        }
        if (o instanceof JsonStruct && !(o instanceof StructBase)) {
            ((JsonStruct) o).fromJson(json);
            return;
        }
        for (Field f : fields(o.getClass())) {
            if (json.has(f.getName())) {
                set(f, o, fromJsonValue(f.getGenericType(), json.opt(f.getName())));
            }
        }
    }

    @SuppressWarnings("unchecked")
    static Object fromJsonValue(Type t, Object j) throws BaseException {
        if (j == null || j == JSONObject.NULL) {
            return null;
        }
        Class<?> c = raw(t);
        try {
            switch (typeOf(c)) {
                case BOOL:
                    // A number counts as true when it is nonzero, and any other value goes through
                    // Boolean.valueOf. For example, 2 gives true, "TRUE" gives true and "yes"
                    // gives false.
                    return j instanceof Boolean ? j : j instanceof Number ? ((Number) j).intValue() != 0
                            : Boolean.valueOf(j.toString());
                // Narrowing keeps the low bits, so a JSON 300 read into a byte field becomes 44.
                case BYTE: return num(j).byteValue();
                case I16: return num(j).shortValue();
                case I32: return num(j).intValue();
                case I64: return num(j).longValue();
                case DOUBLE: return c == float.class || c == Float.class ? (Object) num(j).floatValue() : (Object) num(j).doubleValue();
                // A byte[] field is decoded from Base64 without line breaks. Other STRING fields
                // take the toString of any JSON value, numbers included.
                case STRING: return c == byte[].class ? Base64.decode(j.toString(), Base64.NO_WRAP) : j.toString();
                case MAP: {
                    JSONObject jo = (JSONObject) j;
                    Map<Object, Object> m = (Map<Object, Object>) newInstance(c);
                    // JSON keys are always strings and are converted through the key type. For
                    // example, key "5" in a Map<Integer, …> becomes 5 through num(). Entries whose
                    // value converts to null are left out.
                    for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
                        String k = it.next();
                        Object v = fromJsonValue(arg(t, 1), jo.opt(k));
                        if (v != null) m.put(fromJsonValue(arg(t, 0), k), v);
                    }
                    return m;
                }
                case SET:
                case LIST: {
                    // A value that is not a JSON array fails this cast, and the catch below
                    // reports it as a BaseException.
                    JSONArray a = (JSONArray) j;
                    Collection<Object> col = (Collection<Object>) newInstance(c);
                    for (int i = 0; i < a.length(); i++) {
                        Object v = fromJsonValue(arg(t, 0), a.opt(i));
                        if (v != null) col.add(v);
                    }
                    return col;
                }
                default: {
                    Object o = newInstance(c);
                    readJson((JSONObject) j, o);
                    return o;
                }
            }
        } catch (BaseException e) {
            throw e;
        } catch (Exception e) {
            throw new BaseException("bad JSON value for " + c.getSimpleName() + ": " + j, e);
        }
    }

    private static Number num(Object j) {
        // Strings are trimmed and parsed as BigDecimal, so " 12 " and "1e3" are both accepted;
        // "1e3" read into an int gives 1000. A non-numeric string throws NumberFormatException.
        return j instanceof Number ? (Number) j : new BigDecimal(j.toString().trim());
    }
}
