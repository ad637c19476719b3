/*
 * Static helpers with no shared state: small float and int formulas, string assembly through
 * concatenation or StringBuilder, a native-order float view of a byte buffer, insertion of a new
 * list into a map, a toast and a debug log call. Each method runs one expression or a short fixed
 * sequence and returns at once.
 */
package app.strings;

import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.functions.Function1;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class CommonUtils {
    /**
     * Shifts value by origin, scales it, then adds offset, so scaleOffset(5, 1, 2, 3) is (5 - 1) *
     * 2 + 3 = 11.
     */
    public static float scaleOffset(float value, float origin, float scale,
                                    float offset) {
        return (value - origin) * scale + offset;
    }

    /**
     * Evaluates left to right in float, so divideMultiply(6, 4, 2, 1, 1) is 1.5 * 2 = 3. A zero
     * divisor gives infinity or NaN rather than an exception.
     */
    public static float divideMultiply(float dividend, float divisor,
                                       float factor1, float factor2, float factor3) {
        return dividend / divisor * factor1 * factor2 * factor3;
    }

    /**
     * Uses integer math, multiplying before the truncating divide, so multiplyDivideAdd(7, 3, 2,
     * 1) is 21 / 2 = 10, plus 1 = 11. The product value * multiplier can overflow int, and a zero
     * divisor throws ArithmeticException.
     */
    public static int multiplyDivideAdd(int value, int multiplier, int divisor,
                                        int offset) {
        return value * multiplier / divisor + offset;
    }

    /**
     * charAt throws IndexOutOfBoundsException for an index outside the sequence, and the
     * function's result is returned as is.
     */
    public static Object invokeOnChar(CharSequence charSequence, int index, Function1<Character, Object> function) {
        return function.invoke(charSequence.charAt(index));
    }

    /**
     * initCapacity only sizes the builder's starting buffer and does not limit the length of the
     * result.
     */
    public static String buildStringInt(int initCapacity, String value, int number) {
        return new StringBuilder(initCapacity).append(value).append(number).toString();
    }

    public static String buildStringIntStringInt(int initCapacity, String value1, int number1,
                                                 String value2, int number2) {
        return new StringBuilder(initCapacity).append(value1).append(number1).append(value2).append(number2).toString();
    }

    public static String buildTwoStrings(int initCapacity, String first, String value) {
        return new StringBuilder(initCapacity).append(first).append(value).toString();
    }

    public static String buildThreeStrings(int initCapacity, String first, String second,
                                           String value) {
        return new StringBuilder(initCapacity).append(first).append(second).append(value).toString();
    }

    public static String concatInt(String prefix, int value) {
        return prefix + value;
    }

    public static String concatIntString(String prefix, int number, String value) {
        return prefix + number + value;
    }

    public static String concatLong(String prefix, long value) {
        return prefix + value;
    }

    /**
     * The fragment is turned into text through its toString.
     */
    public static String concatFragment(String prefix, Fragment fragment, String value) {
        return prefix + fragment + value;
    }

    public static String concat(String prefix, String value) {
        return prefix + value;
    }

    public static String concatThree(String prefix, String middle, String value) {
        return prefix + middle + value;
    }

    /**
     * Appends to the caller's builder, so the builder keeps the added text after the call. The
     * returned string is the builder's full contents, not only the new part.
     */
    public static String appendIntAndString(StringBuilder stringBuilder, int number, String value) {
        stringBuilder.append(number);
        stringBuilder.append(value);
        return stringBuilder.toString();
    }

    public static String appendTwoStrings(StringBuilder stringBuilder, String first, String value) {
        stringBuilder.append(first);
        stringBuilder.append(value);
        return stringBuilder.toString();
    }

    public static StringBuilder newBuilderFourStrings(int initCapacity, String value1, String value2, String value3, String value4) {
        return new StringBuilder(initCapacity).append(value1).append(value2).append(value3).append(value4);
    }

    public static StringBuilder newBuilder(String value) {
        return new StringBuilder().append(value);
    }

    /**
     * order sets the byte order on the given buffer itself, so the caller's ByteBuffer stays in
     * native order after the call.
     */
    public static FloatBuffer asNativeFloatBuffer(ByteBuffer byteBuffer) {
        return byteBuffer.order(ByteOrder.nativeOrder()).asFloatBuffer();
    }

    /**
     * Any list already stored under key is replaced, and for a key already present LinkedHashMap
     * keeps its original iteration position. Returns the new, empty list for the caller to fill.
     */
    public static ArrayList putNewListInLinkedMap(LinkedHashMap linkedHashMap, Object key) {
        ArrayList arrayList = new ArrayList();
        linkedHashMap.put(key, arrayList);
        return arrayList;
    }

    public static ArrayList putNewList(Map map, Object key) {
        ArrayList arrayList = new ArrayList();
        map.put(key, arrayList);
        return arrayList;
    }

    /**
     * The text comes from textActivity's resources, but the toast is created with toastActivity;
     * both may be the same activity.
     */
    public static void showToast(FragmentActivity textActivity, int resId, FragmentActivity toastActivity, int duration) {
        Toast.makeText(toastActivity, textActivity.getString(resId), duration).show();
    }

    /**
     * String.valueOf turns null into "null", so lengthPlus(null, 1) returns 5.
     */
    public static int lengthPlus(String text, int value) {
        return String.valueOf(text).length() + value;
    }

    public static StringBuilder newBuilderIntString(String prefix, int number, String value) {
        return new StringBuilder().append(prefix).append(number).append(value);
    }

    public static StringBuilder newBuilderTwoStrings(String prefix, String value) {
        return new StringBuilder().append(prefix).append(value);
    }

    /**
     * The tag is the last parameter, and the logged message is message followed by number.
     */
    public static void logDebugInt(String message, int number, String tag) {
        Log.d(tag, message + number);
    }
}
