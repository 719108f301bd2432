/*
 * Callback interface of six methods, each taking one String and returning nothing.
 */
package unnamed;

public interface TextActionListener {
    void onPrimary(String first);
    void onSecondary(String second);
    void onTertiary(String third);
    void onQuaternary(String fourth);
    void onQuinary(String five);
    void onSenary(String six);
}
