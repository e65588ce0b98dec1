/*
 * Builds fixed tables once, when the class is initialized, that map a keyboard skin's color and
 * drawable resource ids to variant ids for four kinds of background. It picks one table from a
 * SkinPackage's background color: selectMap tests isDark, then isWhite, then isLight, and returns
 * the matching table, with getColorMap and getDrawableMap as its two callers here.
 * getMappedResource first translates an id through the combined allDrawableMaps table, then reads
 * the translated id from a table chosen that way. Every table is a static HashMap shared by all
 * callers and written only in the static initializer, whose statement order decides several
 * drawable entries.
 */
package net.selvarel;

import android.graphics.Color;

import emoji.input.freekeyboard.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds only static state and static methods; the maps are filled once, by the static initializer,
 * when the class is first initialized.
 */
public class ThemeColorMaps {

    /**
     * Returned by getColorMap when the background is exactly the dark color #282c30, since
     * selectMap passes this as its baseMap.
     */
    static final Map<Integer, Integer> baseColorMap = new HashMap<>();
    /**
     * Returned by getColorMap for a background that is neither #282c30 nor pure white but passes
     * isLight.
     */
    static final Map<Integer, Integer> lightColorMap = new HashMap<>();
    /**
     * Returned by getColorMap for every background that is not #282c30, not pure white and not
     * light.
     */
    static final Map<Integer, Integer> otherColorMap = new HashMap<>();
    /**
     * Returned by getColorMap only when the background is exactly opaque white.
     */
    static final Map<Integer, Integer> whiteColorMap = new HashMap<>();
    /**
     * Written only through CollectionUtils.mergeInto, from the four color tables above.
     */
    static final Map<Integer, Integer> allColorMaps = new HashMap<>();
    /**
     * Returned by getDrawableMap for the #282c30 background; several of its entries are
     * overwritten more than once in the initializer, so only the last put counts.
     */
    static final Map<Integer, Integer> baseDrawableMap = new HashMap<>();
    static final Map<Integer, Integer> lightDrawableMap = new HashMap<>();
    static final Map<Integer, Integer> darkDrawableMap = new HashMap<>();
    /**
     * Returned by getDrawableMap only for an exactly white background; it is filled by its own
     * puts and not copied from another table.
     */
    static final Map<Integer, Integer> whiteDrawableMap = new HashMap<>();
    /**
     * Read by getMappedResource to translate an id before the chosen table is consulted.
     */
    static final Map<Integer, Integer> allDrawableMaps = new HashMap<>();

    static {
        // Each of the four color tables uses exactly these fourteen keys, so a key found here is
        // also found in every table getColorMap can return.
        baseColorMap.put(R.color.c7, R.color.c7);
        baseColorMap.put(R.color.ca, R.color.ca);
        baseColorMap.put(R.color.ce, R.color.ce);
        baseColorMap.put(R.color.cq, R.color.cq);
        baseColorMap.put(R.color.cu, R.color.cu);
        baseColorMap.put(R.color.de, R.color.de);
        baseColorMap.put(R.color.dq, R.color.dq);
        baseColorMap.put(R.color.du, R.color.du);
        baseColorMap.put(R.color.di, R.color.di);
        baseColorMap.put(R.color.dm, R.color.dm);
        baseColorMap.put(R.color.d4, R.color.d4);
        baseColorMap.put(R.color.d7, R.color.d7);
        baseColorMap.put(R.color.l5, R.color.l5);
        // lc is the only key this table maps to another id; lightColorMap and whiteColorMap map lc
        // to itself, and otherColorMap also maps it to lb.
        baseColorMap.put(R.color.lc, R.color.lb);

        lightColorMap.put(R.color.c7, R.color.c9);
        lightColorMap.put(R.color.ca, R.color.cc);
        lightColorMap.put(R.color.ce, R.color.cg);
        lightColorMap.put(R.color.cq, R.color.cs);
        lightColorMap.put(R.color.cu, R.color.cw);
        lightColorMap.put(R.color.de, R.color.dg);
        lightColorMap.put(R.color.dq, R.color.ds);
        lightColorMap.put(R.color.du, R.color.dw);
        lightColorMap.put(R.color.di, R.color.dk);
        lightColorMap.put(R.color.dm, 2131755170);
        lightColorMap.put(R.color.d4, R.color.d6);
        lightColorMap.put(R.color.d7, R.color.d9);
        lightColorMap.put(R.color.l5, R.color.l7);
        lightColorMap.put(R.color.lc, R.color.lc);

        otherColorMap.put(R.color.c7, R.color.c8);
        otherColorMap.put(R.color.ca, R.color.cb);
        otherColorMap.put(R.color.ce, R.color.cf);
        otherColorMap.put(R.color.cq, R.color.cr);
        otherColorMap.put(R.color.cu, R.color.cv);
        otherColorMap.put(R.color.de, R.color.df);
        otherColorMap.put(R.color.dq, R.color.dr);
        otherColorMap.put(R.color.du, R.color.dv);
        otherColorMap.put(R.color.di, R.color.dj);
        otherColorMap.put(R.color.dm, R.color.dn);
        otherColorMap.put(R.color.d4, R.color.d5);
        otherColorMap.put(R.color.d7, R.color.d8);
        otherColorMap.put(R.color.l5, R.color.l6);
        otherColorMap.put(R.color.lc, R.color.lb);

        whiteColorMap.put(R.color.c7, R.color.c_);
        whiteColorMap.put(R.color.ca, R.color.cd);
        whiteColorMap.put(R.color.ce, R.color.ch);
        whiteColorMap.put(R.color.cq, R.color.ct);
        whiteColorMap.put(R.color.cu, R.color.cx);
        whiteColorMap.put(R.color.de, R.color.dh);
        whiteColorMap.put(R.color.dq, R.color.dt);
        whiteColorMap.put(R.color.du, R.color.dx);
        whiteColorMap.put(R.color.di, R.color.dl);
        whiteColorMap.put(R.color.dm, R.color.dp);
        whiteColorMap.put(R.color.d4, R.color.da);
        whiteColorMap.put(R.color.d7, R.color.d_);
        whiteColorMap.put(R.color.l5, R.color.l8);
        whiteColorMap.put(R.color.lc, R.color.lc);

        // All four color tables go into allColorMaps in this order, and they share all fourteen
        // keys, so the value a key ends with there depends on how mergeInto handles a key already
        // present.
        CollectionUtils.mergeInto(baseColorMap, allColorMaps);
        CollectionUtils.mergeInto(lightColorMap, allColorMaps);
        CollectionUtils.mergeInto(otherColorMap, allColorMaps);
        CollectionUtils.mergeInto(whiteColorMap, allColorMaps);

        // The first twenty-three keys, a12 through a29, map to themselves here, in
        // lightDrawableMap and in darkDrawableMap, because both copy them and never override them;
        // only whiteDrawableMap maps them to other ids.
        baseDrawableMap.put(R.drawable.a12, R.drawable.a12);
        baseDrawableMap.put(R.drawable.a14, R.drawable.a14);
        baseDrawableMap.put(R.drawable.a16, R.drawable.a16);
        baseDrawableMap.put(R.drawable.a18, R.drawable.a18);
        baseDrawableMap.put(R.drawable.a1_, R.drawable.a1_);
        baseDrawableMap.put(R.drawable.a1b, R.drawable.a1b);
        baseDrawableMap.put(R.drawable.a1h, R.drawable.a1h);
        baseDrawableMap.put(R.drawable.a1f, R.drawable.a1f);
        baseDrawableMap.put(R.drawable.a1j, R.drawable.a1j);
        baseDrawableMap.put(R.drawable.a1l, R.drawable.a1l);
        baseDrawableMap.put(R.drawable.a1n, R.drawable.a1n);
        baseDrawableMap.put(R.drawable.a1p, R.drawable.a1p);
        baseDrawableMap.put(R.drawable.a1d, R.drawable.a1d);
        baseDrawableMap.put(R.drawable.a1r, R.drawable.a1r);
        baseDrawableMap.put(R.drawable.a1z, R.drawable.a1z);
        baseDrawableMap.put(R.drawable.ah0, R.drawable.ah0);
        baseDrawableMap.put(R.drawable.a1t, R.drawable.a1t);
        baseDrawableMap.put(R.drawable.a21, R.drawable.a21);
        baseDrawableMap.put(R.drawable.a23, R.drawable.a23);
        baseDrawableMap.put(R.drawable.a27, R.drawable.a27);
        baseDrawableMap.put(R.drawable.a2a, R.drawable.a2a);
        baseDrawableMap.put(R.drawable.a25, R.drawable.a25);
        baseDrawableMap.put(R.drawable.a29, R.drawable.a29);
        baseDrawableMap.put(R.drawable.x4, R.drawable.x4);
        baseDrawableMap.put(R.drawable.wu, R.drawable.wu);
        baseDrawableMap.put(R.drawable.wy, R.drawable.wy);
        baseDrawableMap.put(R.drawable.x2, R.drawable.x2);
        // From here on many keys map to a different id in the base table, for example a55 to a54;
        // lightDrawableMap and whiteDrawableMap set most of these back to the key itself.
        baseDrawableMap.put(R.drawable.a55, R.drawable.a54);
        baseDrawableMap.put(R.drawable.a53, R.drawable.a52);
        baseDrawableMap.put(R.drawable.a5z, R.drawable.a5y);
        baseDrawableMap.put(R.drawable.a5m, R.drawable.a5l);
        baseDrawableMap.put(R.drawable.a61, R.drawable.a60);
        baseDrawableMap.put(R.drawable.a47, R.drawable.a46);
        baseDrawableMap.put(R.drawable.a4c, R.drawable.a4b);
        baseDrawableMap.put(R.drawable.zg, R.drawable.zf);
        baseDrawableMap.put(R.drawable.zi, R.drawable.zh);
        baseDrawableMap.put(R.drawable.zk, R.drawable.zj);
        baseDrawableMap.put(R.drawable.zm, R.drawable.zl);
        baseDrawableMap.put(R.drawable.zo, R.drawable.zn);
        baseDrawableMap.put(R.drawable.zr, R.drawable.zq);
        baseDrawableMap.put(R.drawable.a4e, R.drawable.a4d);
        baseDrawableMap.put(R.drawable.a5t, R.drawable.a5s);
        baseDrawableMap.put(R.drawable.a_f, R.drawable.a_f);
        baseDrawableMap.put(R.drawable.amm, R.drawable.amm);
        baseDrawableMap.put(R.drawable.an3, R.drawable.an3);
        baseDrawableMap.put(R.drawable.a5x, R.drawable.a5w);
        baseDrawableMap.put(R.drawable.a5v, R.drawable.a5u);
        baseDrawableMap.put(R.drawable.a51, R.drawable.a50);
        baseDrawableMap.put(R.drawable.a5k, R.drawable.a5j);
        baseDrawableMap.put(R.drawable.a5i, R.drawable.a5h);
        baseDrawableMap.put(R.drawable.a5g, R.drawable.a5f);
        baseDrawableMap.put(R.drawable.a5e, R.drawable.a5d);
        baseDrawableMap.put(R.drawable.ad2, R.drawable.ad1);
        baseDrawableMap.put(R.drawable.acc, R.drawable.acb);
        baseDrawableMap.put(R.drawable.acl, R.drawable.ack);
        baseDrawableMap.put(R.drawable.acr, R.drawable.acq);
        baseDrawableMap.put(R.drawable.ac8, R.drawable.ac7);
        baseDrawableMap.put(R.drawable.ai5, R.drawable.ai5);
        baseDrawableMap.put(R.drawable.acz, R.drawable.acy);
        baseDrawableMap.put(R.drawable.abz, R.drawable.aby);
        baseDrawableMap.put(R.drawable.abr, R.drawable.abq);
        baseDrawableMap.put(R.drawable.ac5, R.drawable.ac4);
        baseDrawableMap.put(R.drawable.aca, R.drawable.ac_);
        baseDrawableMap.put(R.drawable.acw, R.drawable.acv);
        baseDrawableMap.put(R.drawable.ac2, R.drawable.ac1);
        baseDrawableMap.put(R.drawable.aci, R.drawable.ach);
        baseDrawableMap.put(R.drawable.acf, R.drawable.ace);
        baseDrawableMap.put(R.drawable.aco, R.drawable.acn);
        baseDrawableMap.put(R.drawable.a5c, R.drawable.a5b);
        baseDrawableMap.put(R.drawable.abw, R.drawable.abv);
        baseDrawableMap.put(R.drawable.al6, R.drawable.al7);
        baseDrawableMap.put(R.drawable.al4, R.drawable.al5);
        baseDrawableMap.put(R.drawable.acu, R.drawable.act);
        baseDrawableMap.put(R.drawable.abu, R.drawable.abt);
        baseDrawableMap.put(R.drawable.a57, R.drawable.a56);
        // These four entries are rewritten three more times below; lightDrawableMap copies them in
        // this form, mapping to a5q, a5_, a5n and a58, because its putAll runs before the first
        // rewrite.
        baseDrawableMap.put(R.drawable.a5r, R.drawable.a5q);
        baseDrawableMap.put(R.drawable.a5a, R.drawable.a5_);
        baseDrawableMap.put(R.drawable.a5p, R.drawable.a5n);
        baseDrawableMap.put(R.drawable.a59, R.drawable.a58);

        // putAll copies the entries as they stand now, so later puts into baseDrawableMap do not
        // reach this table; the 52 puts that follow replace copied entries, leaving the a12 group
        // and a5r, a5a, a5p and a59 as copied.
        lightDrawableMap.putAll(baseDrawableMap);
        lightDrawableMap.put(R.drawable.x4, R.drawable.x5);
        lightDrawableMap.put(R.drawable.wu, R.drawable.wv);
        lightDrawableMap.put(R.drawable.wy, R.drawable.x0);
        lightDrawableMap.put(R.drawable.x2, R.drawable.x6);
        lightDrawableMap.put(R.drawable.a55, R.drawable.a55);
        lightDrawableMap.put(R.drawable.a53, R.drawable.a53);
        lightDrawableMap.put(R.drawable.a5z, R.drawable.a5z);
        lightDrawableMap.put(R.drawable.a5m, R.drawable.a5m);
        lightDrawableMap.put(R.drawable.a61, R.drawable.a61);
        lightDrawableMap.put(R.drawable.a47, R.drawable.a47);
        lightDrawableMap.put(R.drawable.a4c, R.drawable.a4c);
        lightDrawableMap.put(R.drawable.zg, R.drawable.zg);
        lightDrawableMap.put(R.drawable.zi, R.drawable.zi);
        lightDrawableMap.put(R.drawable.zk, R.drawable.zk);
        lightDrawableMap.put(R.drawable.zm, R.drawable.zm);
        lightDrawableMap.put(R.drawable.zo, R.drawable.zo);
        lightDrawableMap.put(R.drawable.zr, R.drawable.zr);
        lightDrawableMap.put(R.drawable.a4e, R.drawable.a4e);
        lightDrawableMap.put(R.drawable.a5t, R.drawable.a5t);
        lightDrawableMap.put(R.drawable.a_f, R.drawable.a_h);
        lightDrawableMap.put(R.drawable.amm, R.drawable.amo);
        lightDrawableMap.put(R.drawable.an3, R.drawable.an5);
        lightDrawableMap.put(R.drawable.a5x, R.drawable.a5x);
        lightDrawableMap.put(R.drawable.a5v, R.drawable.a5v);
        lightDrawableMap.put(R.drawable.a51, R.drawable.a51);
        lightDrawableMap.put(R.drawable.a5k, R.drawable.a5k);
        lightDrawableMap.put(R.drawable.a5i, R.drawable.a5i);
        lightDrawableMap.put(R.drawable.a5g, R.drawable.a5g);
        lightDrawableMap.put(R.drawable.a5e, R.drawable.a5e);
        lightDrawableMap.put(R.drawable.ad2, R.drawable.ad2);
        lightDrawableMap.put(R.drawable.acc, R.drawable.acc);
        lightDrawableMap.put(R.drawable.acl, R.drawable.acl);
        lightDrawableMap.put(R.drawable.acr, R.drawable.acr);
        lightDrawableMap.put(R.drawable.ac8, R.drawable.ac8);
        lightDrawableMap.put(R.drawable.ai5, R.drawable.ai5);
        lightDrawableMap.put(R.drawable.acz, R.drawable.acz);
        lightDrawableMap.put(R.drawable.abz, R.drawable.abz);
        lightDrawableMap.put(R.drawable.abr, R.drawable.abr);
        lightDrawableMap.put(R.drawable.ac5, R.drawable.ac5);
        lightDrawableMap.put(R.drawable.aca, R.drawable.aca);
        lightDrawableMap.put(R.drawable.acw, R.drawable.acw);
        lightDrawableMap.put(R.drawable.ac2, R.drawable.ac2);
        lightDrawableMap.put(R.drawable.aci, R.drawable.aci);
        lightDrawableMap.put(R.drawable.acf, R.drawable.acf);
        lightDrawableMap.put(R.drawable.aco, R.drawable.aco);
        lightDrawableMap.put(R.drawable.a5c, R.drawable.a5c);
        lightDrawableMap.put(R.drawable.abw, R.drawable.abw);
        // Both al4 and al6 map to themselves here, while the base table maps them to al5 and al7.
        lightDrawableMap.put(R.drawable.al4, R.drawable.al4);
        lightDrawableMap.put(R.drawable.al6, R.drawable.al6);
        lightDrawableMap.put(R.drawable.acu, R.drawable.acu);
        lightDrawableMap.put(R.drawable.abu, R.drawable.abu);
        lightDrawableMap.put(R.drawable.a57, R.drawable.a57);

        // Sets these four to themselves just before darkDrawableMap copies the base table, so the
        // dark table inherits identity entries for them; the dark puts below never touch these
        // keys.
        baseDrawableMap.put(R.drawable.a5r, R.drawable.a5r);
        baseDrawableMap.put(R.drawable.a5a, R.drawable.a5a);
        baseDrawableMap.put(R.drawable.a5p, R.drawable.a5p);
        baseDrawableMap.put(R.drawable.a59, R.drawable.a59);

        // After its puts, darkDrawableMap matches the final baseDrawableMap except for wy, mapped
        // to wz, and x2, mapped to x3. Keys it does not put, such as al6, acu and abu, keep the
        // copied base values al7, act and abt.
        darkDrawableMap.putAll(baseDrawableMap);
        darkDrawableMap.put(R.drawable.x4, R.drawable.x4);
        darkDrawableMap.put(R.drawable.wu, R.drawable.wu);
        darkDrawableMap.put(R.drawable.wy, R.drawable.wz);
        darkDrawableMap.put(R.drawable.x2, R.drawable.x3);
        darkDrawableMap.put(R.drawable.a55, R.drawable.a54);
        darkDrawableMap.put(R.drawable.a53, R.drawable.a52);
        darkDrawableMap.put(R.drawable.a5z, R.drawable.a5y);
        darkDrawableMap.put(R.drawable.a5m, R.drawable.a5l);
        darkDrawableMap.put(R.drawable.a61, R.drawable.a60);
        darkDrawableMap.put(R.drawable.a47, R.drawable.a46);
        darkDrawableMap.put(R.drawable.a4c, R.drawable.a4b);
        darkDrawableMap.put(R.drawable.zg, R.drawable.zf);
        darkDrawableMap.put(R.drawable.zi, R.drawable.zh);
        darkDrawableMap.put(R.drawable.zk, R.drawable.zj);
        darkDrawableMap.put(R.drawable.zm, R.drawable.zl);
        darkDrawableMap.put(R.drawable.zo, R.drawable.zn);
        darkDrawableMap.put(R.drawable.zr, R.drawable.zq);
        darkDrawableMap.put(R.drawable.a4e, R.drawable.a4d);
        darkDrawableMap.put(R.drawable.a5t, R.drawable.a5s);
        darkDrawableMap.put(R.drawable.a_f, R.drawable.a_f);
        darkDrawableMap.put(R.drawable.amm, R.drawable.amm);
        darkDrawableMap.put(R.drawable.an3, R.drawable.an3);
        darkDrawableMap.put(R.drawable.a5x, R.drawable.a5w);
        darkDrawableMap.put(R.drawable.a5v, R.drawable.a5u);
        darkDrawableMap.put(R.drawable.a51, R.drawable.a50);
        darkDrawableMap.put(R.drawable.a5k, R.drawable.a5j);
        darkDrawableMap.put(R.drawable.a5i, R.drawable.a5h);
        darkDrawableMap.put(R.drawable.a5g, R.drawable.a5f);
        darkDrawableMap.put(R.drawable.a5e, R.drawable.a5d);
        darkDrawableMap.put(R.drawable.ad2, R.drawable.ad1);
        darkDrawableMap.put(R.drawable.acc, R.drawable.acb);
        darkDrawableMap.put(R.drawable.acl, R.drawable.ack);
        darkDrawableMap.put(R.drawable.acr, R.drawable.acq);
        darkDrawableMap.put(R.drawable.ac8, R.drawable.ac7);
        darkDrawableMap.put(R.drawable.ai5, R.drawable.ai5);
        darkDrawableMap.put(R.drawable.acz, R.drawable.acy);
        darkDrawableMap.put(R.drawable.abz, R.drawable.aby);
        darkDrawableMap.put(R.drawable.abr, R.drawable.abq);
        darkDrawableMap.put(R.drawable.ac5, R.drawable.ac4);
        darkDrawableMap.put(R.drawable.aca, R.drawable.ac_);
        darkDrawableMap.put(R.drawable.acw, R.drawable.acv);
        darkDrawableMap.put(R.drawable.ac2, R.drawable.ac1);
        darkDrawableMap.put(R.drawable.aci, R.drawable.ach);
        darkDrawableMap.put(R.drawable.acf, R.drawable.ace);
        darkDrawableMap.put(R.drawable.aco, R.drawable.acn);
        darkDrawableMap.put(R.drawable.a5c, R.drawable.a5b);
        darkDrawableMap.put(R.drawable.abw, R.drawable.abv);
        darkDrawableMap.put(R.drawable.al4, R.drawable.al5);
        darkDrawableMap.put(R.drawable.a57, R.drawable.a56);

        // Puts back the values that lightDrawableMap copied; no table filled before the next
        // rewrite reads baseDrawableMap, since whiteDrawableMap takes no copy.
        baseDrawableMap.put(R.drawable.a5r, R.drawable.a5q);
        baseDrawableMap.put(R.drawable.a5a, R.drawable.a5_);
        baseDrawableMap.put(R.drawable.a5p, R.drawable.a5n);
        baseDrawableMap.put(R.drawable.a59, R.drawable.a58);

        // Has 73 keys. It lacks acu, abu, a5r, a5a, a5p and a59, which the base, light and dark
        // tables all hold, so HashMap.get on those keys returns null here.
        whiteDrawableMap.put(R.drawable.a12, R.drawable.a13);
        whiteDrawableMap.put(R.drawable.a14, R.drawable.a15);
        whiteDrawableMap.put(R.drawable.a16, R.drawable.a17);
        whiteDrawableMap.put(R.drawable.a18, R.drawable.a19);
        whiteDrawableMap.put(R.drawable.a1_, R.drawable.a1a);
        whiteDrawableMap.put(R.drawable.a1b, R.drawable.a1c);
        whiteDrawableMap.put(R.drawable.a1h, R.drawable.a1i);
        whiteDrawableMap.put(R.drawable.a1j, R.drawable.a1k);
        whiteDrawableMap.put(R.drawable.a1l, R.drawable.a1m);
        whiteDrawableMap.put(R.drawable.a1n, R.drawable.a1o);
        whiteDrawableMap.put(R.drawable.a1p, R.drawable.a1q);
        whiteDrawableMap.put(R.drawable.a1d, R.drawable.a1e);
        whiteDrawableMap.put(R.drawable.a1r, R.drawable.a1s);
        whiteDrawableMap.put(R.drawable.a1z, R.drawable.a20);
        whiteDrawableMap.put(R.drawable.a1f, R.drawable.a1g);
        whiteDrawableMap.put(R.drawable.a1t, R.drawable.a1u);
        whiteDrawableMap.put(R.drawable.ah0, R.drawable.ah1);
        whiteDrawableMap.put(R.drawable.a21, R.drawable.a22);
        whiteDrawableMap.put(R.drawable.a23, R.drawable.a24);
        whiteDrawableMap.put(R.drawable.a27, R.drawable.a28);
        whiteDrawableMap.put(R.drawable.a2a, R.drawable.a2b);
        whiteDrawableMap.put(R.drawable.a25, R.drawable.a26);
        whiteDrawableMap.put(R.drawable.a29, R.drawable.a2_);
        // x4 and wu get the same ids as in lightDrawableMap, x5 and wv, but wy and x2 get x1 and
        // x7 where the light table has x0 and x6.
        whiteDrawableMap.put(R.drawable.x4, R.drawable.x5);
        whiteDrawableMap.put(R.drawable.wu, R.drawable.wv);
        whiteDrawableMap.put(R.drawable.wy, R.drawable.x1);
        whiteDrawableMap.put(R.drawable.x2, R.drawable.x7);
        whiteDrawableMap.put(R.drawable.a55, R.drawable.a55);
        whiteDrawableMap.put(R.drawable.a53, R.drawable.a53);
        whiteDrawableMap.put(R.drawable.a5z, R.drawable.a5z);
        whiteDrawableMap.put(R.drawable.a5m, R.drawable.a5m);
        whiteDrawableMap.put(R.drawable.a61, R.drawable.a61);
        whiteDrawableMap.put(R.drawable.a47, R.drawable.a47);
        whiteDrawableMap.put(R.drawable.a4c, R.drawable.a4c);
        whiteDrawableMap.put(R.drawable.zg, R.drawable.zg);
        whiteDrawableMap.put(R.drawable.zi, R.drawable.zi);
        whiteDrawableMap.put(R.drawable.zk, R.drawable.zk);
        whiteDrawableMap.put(R.drawable.zm, R.drawable.zm);
        whiteDrawableMap.put(R.drawable.zo, R.drawable.zo);
        whiteDrawableMap.put(R.drawable.zr, R.drawable.zr);
        whiteDrawableMap.put(R.drawable.a4e, R.drawable.a4e);
        whiteDrawableMap.put(R.drawable.a5t, R.drawable.a5t);
        whiteDrawableMap.put(R.drawable.a_f, R.drawable.a_h);
        whiteDrawableMap.put(R.drawable.amm, R.drawable.amo);
        whiteDrawableMap.put(R.drawable.an3, R.drawable.an5);
        whiteDrawableMap.put(R.drawable.a5x, R.drawable.a5x);
        whiteDrawableMap.put(R.drawable.a5v, R.drawable.a5v);
        whiteDrawableMap.put(R.drawable.a51, R.drawable.a51);
        whiteDrawableMap.put(R.drawable.a5k, R.drawable.a5k);
        whiteDrawableMap.put(R.drawable.a5i, R.drawable.a5i);
        whiteDrawableMap.put(R.drawable.a5g, R.drawable.a5g);
        whiteDrawableMap.put(R.drawable.a5e, R.drawable.a5e);
        whiteDrawableMap.put(R.drawable.ad2, R.drawable.ad2);
        whiteDrawableMap.put(R.drawable.acc, R.drawable.acc);
        whiteDrawableMap.put(R.drawable.acl, R.drawable.acl);
        whiteDrawableMap.put(R.drawable.acr, R.drawable.acr);
        whiteDrawableMap.put(R.drawable.ac8, R.drawable.ac8);
        whiteDrawableMap.put(R.drawable.ai5, R.drawable.ai5);
        whiteDrawableMap.put(R.drawable.acz, R.drawable.acz);
        whiteDrawableMap.put(R.drawable.abz, R.drawable.abz);
        whiteDrawableMap.put(R.drawable.abr, R.drawable.abr);
        whiteDrawableMap.put(R.drawable.ac5, R.drawable.ac5);
        whiteDrawableMap.put(R.drawable.aca, R.drawable.aca);
        whiteDrawableMap.put(R.drawable.acw, R.drawable.acw);
        whiteDrawableMap.put(R.drawable.ac2, R.drawable.ac2);
        whiteDrawableMap.put(R.drawable.aci, R.drawable.aci);
        whiteDrawableMap.put(R.drawable.acf, R.drawable.acf);
        whiteDrawableMap.put(R.drawable.aco, R.drawable.aco);
        whiteDrawableMap.put(R.drawable.a5c, R.drawable.a5c);
        whiteDrawableMap.put(R.drawable.abw, R.drawable.abw);
        whiteDrawableMap.put(R.drawable.al6, R.drawable.al6);
        // Unlike lightDrawableMap, which maps al4 to itself, this maps al4 to al5, the value the
        // base table holds, while al6 stays itself.
        whiteDrawableMap.put(R.drawable.al4, R.drawable.al5);
        whiteDrawableMap.put(R.drawable.a57, R.drawable.a57);

        // This is the state these four keep. After initialization the base and dark tables both
        // map them to themselves, and the light table alone keeps a5q, a5_, a5n and a58.
        baseDrawableMap.put(R.drawable.a5r, R.drawable.a5r);
        baseDrawableMap.put(R.drawable.a5a, R.drawable.a5a);
        baseDrawableMap.put(R.drawable.a5p, R.drawable.a5p);
        baseDrawableMap.put(R.drawable.a59, R.drawable.a59);

        // Keys repeat across these tables with different values. For example, x4 maps to x4 in
        // base and dark but to x5 in light and white, so the value allDrawableMaps holds for such
        // a key depends on mergeInto and on this call order.
        CollectionUtils.mergeInto(baseDrawableMap, allDrawableMaps);
        CollectionUtils.mergeInto(lightDrawableMap, allDrawableMaps);
        CollectionUtils.mergeInto(darkDrawableMap, allDrawableMaps);
        CollectionUtils.mergeInto(whiteDrawableMap, allDrawableMaps);

    }

    /**
     * Compares for exact equality with opaque white, 0xFFFFFFFF, so an off-white such as #FEFFFF
     * or white with alpha below FF is not white; the background bitmap is not looked at. A null
     * skinTheme throws NullPointerException on the field read.
     */
    public static boolean isWhite(SkinPackage skinTheme) {
        return skinTheme.keyboardBkColor == Color.parseColor("#FFFFFF");
    }

    /**
     * Also an exact match, on keyboardBkColor alone; #282c30 has channel values 40, 44 and 48,
     * which sum to 132.
     */
    public static boolean isDark(SkinPackage skinTheme) {
        return skinTheme.keyboardBkColor == Color.parseColor("#282c30");
    }

    // A background counts as light when its summed RGB channels exceed 384.
    public static boolean isLight(SkinPackage skinTheme) {
        // Testing dark first means a #282c30 background is never light, even when it has a bitmap
        // whose sampled color is bright.
        if (isDark(skinTheme)) {
            return false;
        }
        int lightnessColor = skinTheme.keyboardBkColor;
        // When a bitmap is set, its stored color replaces keyboardBkColor completely in the test
        // below.
        if (skinTheme.keyboardBkImageBitmap != null) {
            lightnessColor = skinTheme.keyboardBkImageBitmapColor;
        }

        // Alpha is not part of the sum, so a fully transparent white still sums to 765.
        int sum = Color.red(lightnessColor) + Color.green(lightnessColor) + Color.blue
                (lightnessColor);
        // Worked example: #808080 sums to 128 * 3 = 384, which is not greater, so it is not light;
        // #818181 sums to 387 and is light.
        return sum > 384;
    }

    /**
     * This first maps resId through allDrawableMaps, using resId itself when it has no entry
     * there, then looks up the result in colorMap. If that lookup misses, the get returns null,
     * and unboxing it to int throws NullPointerException. A caller must therefore pass an id whose
     * mapped value, or the id itself when unmapped, is a key of colorMap.
     */
    public static int getMappedResource(Map<Integer, Integer> colorMap, int resId) {
        // This translation runs for every resId, whichever table colorMap is, so an id is changed
        // only if it is a key of allDrawableMaps.
        Integer key = allDrawableMaps.get(resId);
        return colorMap.get(key != null ? key : resId);
    }

    public static Map<Integer, Integer> selectMap(SkinPackage skinTheme, Map<Integer, Integer>
            baseMap, Map<Integer, Integer> whiteMap, Map<Integer, Integer> lightMap,
                                           Map<Integer, Integer> darkMap) {
        Map<Integer, Integer> map;
        // Order matters: white sums to 765 and would also pass isLight, so it must be tested
        // before light to reach whiteMap. The baseMap argument serves the #282c30 background, and
        // the darkMap argument serves every other background that is not light.
        if (isDark(skinTheme)) {
            map = baseMap;
        } else if (isWhite(skinTheme)) {
            map = whiteMap;
        } else if (isLight(skinTheme)) {
            map = lightMap;
        } else {
            map = darkMap;
        }
        // Returns the static table itself, not a copy, so a caller that puts into it changes the
        // result of every later call.
        return map;
    }

    public static Map<Integer, Integer> getColorMap(SkinPackage skinTheme) {
        // otherColorMap fills the darkMap slot, so it serves non-light backgrounds other than
        // #282c30.
        return selectMap(skinTheme, baseColorMap, whiteColorMap, lightColorMap, otherColorMap);
    }

    public static Map<Integer, Integer> getDrawableMap(SkinPackage skinTheme) {
        // Arguments follow selectMap's order of base, white, light, dark, so baseDrawableMap is
        // the table for #282c30.
        return selectMap(skinTheme, baseDrawableMap, whiteDrawableMap, lightDrawableMap,
                darkDrawableMap);
    }
}
