/*
 * Builds each symbol page once, at class load, by splitting a space-separated literal into one key
 * label per element.
 */
package net.selvarel;

/**
 * Symbol tables for the palette's symbol tab, one page each.
 */
public final class SymbolResources {
    public static final String[] arrowSymbols = split("← ↑ → ↓ ↔ ↕ ↖ ↗ ↘ ↙ ⇐ ⇑ ⇒ ⇓ ⇔ ⇕ ↩ ↪ ↺ ↻ ➔ ➜ ➤ ⬅ ⬆ ⬇");
    public static final String[] mathSymbols = split("+ − × ÷ = ≠ ≈ ± < > ≤ ≥ ∞ √ ∑ ∏ ∫ ∂ ∆ ∇ π % ‰ ° ¹ ² ³ ½ ¼ ¾");
    public static final String[] punctuationSymbols = split(", . ; : ! ? ¡ ¿ … · • ' \" “ ” ‘ ’ « » - – — _ / \\ | & @ # * §");
    public static final String[] currencySymbols = split("$ € £ ¥ ¢ ₹ ₽ ₩ ₺ ₱ ₫ ₦ ₴ ₪ ฿ ₡ ₲ ₵ ₸ ₼");
    public static final String[] shapeSymbols = split("■ □ ▪ ▫ ▲ △ ▼ ▽ ◆ ◇ ○ ● ◎ ★ ☆ ♠ ♣ ♥ ♦ ♤ ♧ ♡ ♢ ✓ ✔ ✗ ✘");
    public static final String[] bracketSymbols = split("( ) [ ] { } < > 〈 〉 《 》 「 」 『 』 【 】 〔 〕");
    public static final String[] otherSymbols = split("© ® ™ ☀ ☁ ☂ ☃ ☎ ☑ ☺ ☻ ♀ ♂ ♪ ♫ ♬ ✈ ✉ ✂ ✎ ❄ ❤ ☯ ☮");

    private SymbolResources() {
    }

    /**
     * Splits on single spaces, so the symbols in each literal must be separated by exactly one
     * space; a double space would produce an empty label. Escaped characters such as the quote and
     * the backslash still come out as single-character entries.
     */
    private static String[] split(String symbols) {
        return symbols.split(" ");
    }
}
