/*
 * Applies one fixed sequence of bitwise AND, OR, XOR, NOT and and-not steps to the numbered fields
 * of a CipherState object, reading and overwriting them in place. The sequence has no branches,
 * loops, shifts or arithmetic, so every bit position of the fields evaluates the same Boolean
 * circuit independently, and the steps run the same way whatever the values. The fields serve as
 * inputs, outputs and scratch registers at once. Many are overwritten partway through and read
 * again later, so the statements only give the same result in exactly this order. Because the
 * assignments use no casts, the fields must be int or long for this to compile.
 */
package net.selvarel;

/**
 * Holds no data of its own beyond the state reference. Every read and write in permute goes
 * through that shared CipherState object, so any other holder of the same object sees the updated
 * fields after the call.
 */
final class BitslicedPermutation implements Permutation {
	/**
	 * The object that permute reads and updates. It is set once by the constructor and is not
	 * reassigned in this class. If it is null, the first statement of permute throws
	 * NullPointerException.
	 */
	private CipherState state;
	
	/**
	 * Stores the given reference by plain assignment, so this permutation and the caller work on
	 * the same state fields.
	 */
	BitslicedPermutation(CipherState state) {
		this.state=state;
	}

	// Runs a fixed boolean circuit over the shared state slices; both arrays are ignored.
	@Override
	public final void permute(byte[] ptext, byte[] ctext) {
		// These three statements give x139 = x28 ^ ((x143 ^ x139) & ~x217). Wherever a bit of x217
		// is 1 the result bit is the x28 bit; elsewhere it is x28 ^ x143 ^ x139. Four-bit example:
		// x143=1100, x139=1010, x217=0110, x28=0001 gives 0110 & 1001 = 0000, so x139 becomes
		// 0001.
		state.x139 = state.x143 ^ state.x139;
		state.x139 = state.x139 & ~ state.x217;
		state.x139 = state.x28 ^ state.x139;
		// Same and-not shape with x219 on the left: x114 becomes x321 ^ (x219 & ~(x139 ^ x114)),
		// so only lanes set in x219 can differ from x321.
		state.x114 = state.x139 ^ state.x114;
		state.x114 = state.x219 & ~ state.x114;
		state.x114 = state.x321 ^ state.x114;
		// Folds the computed value into x46 by XOR. This new x46 drives most of the block below,
		// and it is still read a good way further down, before x46 is overwritten as a temporary.
		state.x46 = state.x114 ^ state.x46;
		// From here x114, x321, x219, x139, x28 and x143 are reused as temporaries. Their incoming
		// values were consumed by the statements above, and each one is rewritten from values
		// derived here before it is read again.
		state.x114 = state.x46 & ~ state.x308;
		state.x321 = state.x38 & state.x114;
		state.x219 = state.x38 & ~ state.x46;
		state.x139 = state.x38 & state.x46;
		// x28 = x46 & x308, and the next statement gives x143 = x308 & ~x28, which keeps exactly
		// the x308 lanes where x46 is 0. Example: x46=1010, x308=0110 gives x28=0010 and
		// x143=0100.
		state.x28 = state.x46 & state.x308;
		state.x143 = state.x308 & ~ state.x28;
		state.x227 = state.x28 ^ state.x227;
		state.x139 = state.x28 ^ state.x139;
		// x33 takes x124 & x139 before the next statement widens x139 to x139 | x124. In the other
		// order x33 would be (x139 | x124) & x124, which is just x124.
		state.x33 = state.x124 & state.x139;
		state.x139 = state.x139 | state.x124;
		state.x329 = state.x38 & state.x28;
		state.x329 = state.x46 ^ state.x329;
		state.x329 = state.x329 | state.x124;
		state.x317 = state.x28 ^ state.x317;
		state.x122 = state.x124 & state.x317;
		state.x122 = state.x227 ^ state.x122;
		state.x133 = state.x317 | state.x124;
		state.x133 = state.x227 ^ state.x133;
		// x106 becomes ((x124 & (x46 ^ x106)) ^ x317) & ~x30, so x30 clears every lane where its
		// bit is 1. The x227, x331 and x122 chains below end with the same & ~x30 mask.
		state.x106 = state.x46 ^ state.x106;
		state.x106 = state.x124 & state.x106;
		state.x106 = state.x317 ^ state.x106;
		state.x106 = state.x106 & ~ state.x30;
		// x317 is rebuilt as x46 | x308, replacing the value read just above. The masks that
		// follow use this union until it is narrowed further down.
		state.x317 = state.x46 | state.x308;
		state.x227 = state.x38 & ~ state.x317;
		state.x227 = state.x308 ^ state.x227;
		state.x227 = state.x124 & state.x227;
		// Sets x331 = x143 ^ (x38 & x317). x142 and x227 are finished from it before x331 is
		// recomputed a few statements later.
		state.x331 = state.x38 & state.x317;
		state.x331 = state.x143 ^ state.x331;
		state.x142 = state.x124 | state.x331;
		state.x142 = state.x215 ^ state.x142;
		state.x227 = state.x331 ^ state.x227;
		state.x227 = state.x227 & ~ state.x30;
		// Recomputes x38 & x317. Neither operand has changed since the identical expression above,
		// so this equals x331's value before the XOR with x143.
		state.x331 = state.x38 & state.x317;
		// (x46 | x308) & ~x308 leaves x46 & ~x308. Example: x46=1010, x308=0110 gives the union
		// 1110, and the result is 1000.
		state.x317 = state.x317 & ~ state.x308;
		state.x331 = state.x317 ^ state.x331;
		state.x331 = state.x124 | state.x331;
		state.x215 = state.x38 & ~ state.x317;
		state.x215 = state.x114 ^ state.x215;
		state.x215 = state.x215 & ~ state.x124;
		// At this point x147 holds the same value as x143, since both equal x308 & ~x46. x143 is
		// overwritten before x147's last read in the x317 rebuild lower down, so the value is kept
		// in its own field.
		state.x147 = state.x308 & ~ state.x46;
		// x16 ^= x147. The result feeds x121 and x142 here and is read again in the x331 chain
		// below, after which x16 is rewritten from x114 and x44.
		state.x16 = state.x147 ^ state.x16;
		state.x121 = state.x16 & ~ state.x124;
		state.x121 = state.x219 ^ state.x121;
		// x121 becomes x142 ^ (x30 | t). In lanes where x30 is 1 the result is the complement of
		// the x142 bit; elsewhere it is x142 ^ t. This is the opposite use of x30 from the & ~x30
		// masks above.
		state.x121 = state.x30 | state.x121;
		state.x121 = state.x142 ^ state.x121;
		state.x142 = state.x16 & ~ state.x124;
		state.x142 = state.x46 ^ state.x142;
		state.x142 = state.x30 | state.x142;
		state.x219 = state.x38 & state.x147;
		state.x219 = state.x317 ^ state.x219;
		state.x215 = state.x219 ^ state.x215;
		state.x215 = state.x30 | state.x215;
		// x317 becomes x46 ^ x308. The XORs that follow finish x321 and x329 and fold them into
		// x106, which is not read again until it is combined with the later x317 chain.
		state.x317 = state.x46 ^ state.x308;
		state.x321 = state.x317 ^ state.x321;
		state.x329 = state.x321 ^ state.x329;
		state.x106 = state.x329 ^ state.x106;
		state.x329 = state.x38 & ~ state.x317;
		state.x329 = state.x143 ^ state.x329;
		state.x331 = state.x329 ^ state.x331;
		state.x215 = state.x331 ^ state.x215;
		state.x331 = state.x38 & ~ state.x317;
		state.x331 = state.x114 ^ state.x331;
		state.x331 = state.x124 & state.x331;
		state.x331 = state.x16 ^ state.x331;
		state.x331 = state.x331 & ~ state.x30;
		state.x331 = state.x122 ^ state.x331;
		// x102 & ~x331 keeps only lanes where x102 is 1, with the x331 bit inverted there.
		state.x331 = state.x102 & ~ state.x331;
		state.x122 = state.x38 & state.x317;
		state.x122 = state.x114 ^ state.x122;
		state.x122 = state.x122 & ~ state.x124;
		state.x122 = state.x28 ^ state.x122;
		state.x122 = state.x122 & ~ state.x30;
		state.x122 = state.x133 ^ state.x122;
		// Also keeps only x102 lanes, but unlike the x331 step the value is not inverted before
		// x215 is XORed in.
		state.x122 = state.x122 & state.x102;
		state.x122 = state.x215 ^ state.x122;
		// x225 ^= x122. The new x225 then gates the x239, x100, x49, x108, x224, x246, x113 and
		// x242 terms through AND, OR and and-not.
		state.x225 = state.x122 ^ state.x225;
		// x239 = x100 ^ (x239 & x225). Lanes where x225 is 0 take the x100 bit, and lanes where it
		// is 1 take x100 ^ x239. x100 is overwritten by the next statement, so this one has to
		// come first.
		state.x239 = state.x239 & state.x225;
		state.x239 = state.x100 ^ state.x239;
		state.x100 = state.x225 & state.x222;
		state.x100 = state.x138 ^ state.x100;
		state.x49 = state.x225 & state.x49;
		state.x49 = state.x18 ^ state.x49;
		// x305 gates this term. In a lane where x305 is 0, x49 reduces to x108 ^ x38.
		state.x49 = state.x305 & state.x49;
		state.x108 = state.x225 | state.x108;
		state.x108 = state.x222 ^ state.x108;
		state.x49 = state.x108 ^ state.x49;
		// x38 still holds its incoming value here. It is not overwritten until after the first x23
		// update below, so this XOR uses the same x38 that the masks above used.
		state.x49 = state.x49 ^ state.x38;
		// Splits x49 against x112: x108 = both, x222 = x112 only, x18 = x49 only, x122 = exactly
		// one, x215 = either, x133 = x112 only. As a result x222 and x133 start equal.
		state.x108 = state.x49 & state.x112;
		state.x222 = state.x112 & ~ state.x108;
		state.x18 = state.x49 & ~ state.x112;
		state.x138 = state.x21 & state.x49;
		state.x122 = state.x49 ^ state.x112;
		state.x215 = state.x112 | state.x49;
		state.x133 = state.x112 & ~ state.x49;
		state.x224 = state.x225 & ~ state.x224;
		state.x224 = state.x15 ^ state.x224;
		state.x224 = state.x305 & ~ state.x224;
		state.x224 = state.x239 ^ state.x224;
		// x4 ^= x224. The statements that follow derive x224, x239, x15, x114, x16 and x329 from
		// the new x4 and from x134. x4 itself is rewritten only much further down.
		state.x4 = state.x224 ^ state.x4;
		// (x4 | x134) ^ x134 equals x4 & ~x134. Example: x4=1010, x134=0110 gives 1110 ^ 0110 =
		// 1000. The next statement then clears the lanes set in x44.
		state.x224 = state.x4 | state.x134;
		state.x224 = state.x134 ^ state.x224;
		state.x224 = state.x224 & ~ state.x44;
		state.x239 = ~ state.x4;
		state.x15 = state.x134 & ~ state.x4;
		state.x15 = state.x44 | state.x15;
		state.x114 = state.x134 ^ state.x4;
		state.x16 = state.x114 & state.x44;
		state.x329 = state.x4 | state.x134;
		// Same shape as the x239 and x224 chains: keep the lanes of x246 where x225 is 1, XOR a
		// partner slice, mask with x305, then fold the result into x141.
		state.x246 = state.x246 & state.x225;
		state.x246 = state.x312 ^ state.x246;
		state.x246 = state.x305 & ~ state.x246;
		state.x113 = state.x225 & ~ state.x113;
		state.x113 = state.x25 ^ state.x113;
		state.x246 = state.x113 ^ state.x246;
		state.x141 = state.x246 ^ state.x141;
		state.x246 = state.x141 & ~ state.x218;
		state.x113 = state.x141 & ~ state.x218;
		state.x242 = state.x242 & state.x225;
		state.x242 = state.x309 ^ state.x242;
		state.x242 = state.x305 & ~ state.x242;
		state.x242 = state.x100 ^ state.x242;
		state.x42 = state.x242 ^ state.x42;
		state.x242 = state.x220 & ~ state.x42;
		state.x100 = ~ state.x42;
		state.x309 = state.x38 & ~ state.x317;
		state.x309 = state.x308 ^ state.x309;
		state.x309 = state.x309 | state.x124;
		state.x309 = state.x219 ^ state.x309;
		state.x227 = state.x309 ^ state.x227;
		state.x331 = state.x227 ^ state.x331;
		// x217 ^= x331 is the first update of x217. The block that follows reads this new x217
		// again and again as an AND, OR or and-not selector.
		state.x217 = state.x331 ^ state.x217;
		state.x327 = state.x327 & ~ state.x217;
		state.x327 = state.x323 ^ state.x327;
		// x323 becomes ((x217 | x136) ^ x221), and-not filtered by x145, XORed with x8 and then
		// ORed with x131, so every lane with x131 set is forced to 1.
		state.x323 = state.x217 | state.x136;
		state.x323 = state.x221 ^ state.x323;
		state.x323 = state.x145 & ~ state.x323;
		state.x323 = state.x8 ^ state.x323;
		state.x323 = state.x323 | state.x131;
		state.x144 = state.x144 & ~ state.x217;
		state.x144 = state.x234 ^ state.x144;
		state.x144 = state.x145 & ~ state.x144;
		state.x238 = state.x217 & ~ state.x238;
		state.x238 = state.x307 ^ state.x238;
		state.x234 = state.x136 & ~ state.x217;
		state.x234 = state.x307 ^ state.x234;
		state.x140 = state.x217 | state.x140;
		state.x140 = state.x324 ^ state.x140;
		state.x140 = state.x145 & ~ state.x140;
		state.x140 = state.x238 ^ state.x140;
		state.x48 = state.x217 | state.x48;
		state.x48 = state.x43 ^ state.x48;
		state.x48 = state.x48 & state.x145;
		state.x48 = state.x234 ^ state.x48;
		state.x48 = state.x48 | state.x131;
		state.x48 = state.x140 ^ state.x48;
		// x228 ^= x48. The new x228 is combined with the pieces of the x49 and x112 split above to
		// build the terms that the x11 block further down selects between.
		state.x228 = state.x48 ^ state.x228;
		state.x48 = state.x228 & ~ state.x49;
		state.x48 = state.x133 ^ state.x48;
		state.x48 = state.x21 & state.x48;
		// x49 ^ (x228 & ~x49) equals x228 | x49. Example: x228=1100, x49=1010 gives 0100 ^ 1010 =
		// 1110.
		state.x140 = state.x228 & ~ state.x49;
		state.x140 = state.x49 ^ state.x140;
		state.x48 = state.x140 ^ state.x48;
		state.x234 = state.x228 & state.x108;
		state.x234 = state.x122 ^ state.x234;
		state.x138 = state.x234 ^ state.x138;
		state.x43 = state.x228 & ~ state.x108;
		state.x238 = state.x43 & ~ state.x21;
		state.x238 = state.x234 ^ state.x238;
		state.x43 = state.x21 | state.x43;
		state.x43 = state.x140 ^ state.x43;
		// By the same identity, (x228 & ~x215) ^ x215 is x228 | x215. The result is then ORed with
		// x21.
		state.x140 = state.x228 & ~ state.x215;
		state.x140 = state.x215 ^ state.x140;
		state.x140 = state.x140 | state.x21;
		state.x234 = state.x228 & state.x215;
		state.x234 = state.x18 ^ state.x234;
		state.x324 = state.x228 & state.x49;
		state.x324 = state.x122 ^ state.x324;
		state.x122 = state.x228 & ~ state.x112;
		state.x122 = state.x112 ^ state.x122;
		state.x307 = state.x228 & ~ state.x112;
		state.x307 = state.x307 & ~ state.x21;
		state.x307 = state.x122 ^ state.x307;
		state.x122 = state.x228 & state.x108;
		state.x8 = state.x228 & state.x133;
		state.x8 = state.x112 ^ state.x8;
		state.x221 = state.x228 & ~ state.x108;
		state.x221 = state.x133 ^ state.x221;
		state.x331 = state.x228 & state.x18;
		state.x227 = state.x228 & state.x112;
		state.x227 = state.x18 ^ state.x227;
		state.x227 = state.x227 & ~ state.x21;
		state.x227 = state.x324 ^ state.x227;
		// x324 = x49 ^ x228 ^ x21, a plain parity of three slices with no masking.
		state.x324 = state.x49 ^ state.x228;
		state.x324 = state.x324 ^ state.x21;
		state.x222 = state.x222 ^ state.x228;
		state.x222 = state.x21 & ~ state.x222;
		state.x222 = state.x122 ^ state.x222;
		state.x215 = state.x228 & ~ state.x215;
		state.x215 = state.x21 | state.x215;
		state.x215 = state.x8 ^ state.x215;
		state.x108 = state.x228 & state.x108;
		state.x108 = state.x112 ^ state.x108;
		state.x108 = state.x21 & state.x108;
		state.x108 = state.x122 ^ state.x108;
		// The XORed x136 is read only once, by x144, and then x136 is rewritten as x217 | x325.
		// These two statements must stay in this order.
		state.x136 = state.x136 ^ state.x217;
		state.x144 = state.x136 ^ state.x144;
		state.x136 = state.x217 | state.x325;
		state.x136 = state.x0 ^ state.x136;
		state.x237 = state.x136 ^ state.x237;
		state.x237 = state.x237 & ~ state.x131;
		state.x136 = state.x326 & ~ state.x217;
		state.x136 = state.x328 ^ state.x136;
		// x308 ^= x136, and then x136 is reset to the complement of the new x308. From here x308
		// serves as a selector or mask for many statements below.
		state.x308 = state.x136 ^ state.x308;
		state.x136 = ~ state.x308;
		state.x0 = state.x135 & state.x217;
		state.x0 = state.x105 ^ state.x0;
		state.x34 = state.x0 ^ state.x34;
		// Splits x34 against x220: x0 = x34 only, x8 = x220 only, x18 = both, x219 = exactly one,
		// x143 = either. x309 = x220 & ~x18 equals x8, and x321 = x143 & ~x220 equals x0.
		state.x0 = state.x34 & ~ state.x220;
		state.x8 = state.x220 & ~ state.x34;
		state.x18 = state.x34 & state.x220;
		state.x309 = state.x220 & ~ state.x18;
		state.x219 = state.x34 ^ state.x220;
		state.x25 = state.x219 & state.x42;
		state.x312 = ~ state.x34;
		state.x143 = state.x34 | state.x220;
		state.x321 = state.x143 & ~ state.x220;
		state.x301 = state.x217 | state.x301;
		state.x301 = state.x210 ^ state.x301;
		state.x301 = state.x301 & state.x145;
		state.x326 = state.x217 & ~ state.x326;
		state.x326 = state.x328 ^ state.x326;
		state.x204 = state.x326 ^ state.x204;
		state.x326 = state.x204 & state.x218;
		state.x328 = state.x204 & ~ state.x141;
		state.x310 = state.x217 | state.x310;
		state.x310 = state.x306 ^ state.x310;
		state.x240 = state.x310 ^ state.x240;
		state.x237 = state.x240 ^ state.x237;
		// x1 ^= x237. Here x237 is the x240 XOR combined with the term above that was masked by &
		// ~x131.
		state.x1 = state.x237 ^ state.x1;
		state.x2 = state.x2 & state.x217;
		state.x2 = state.x325 ^ state.x2;
		state.x2 = state.x145 & ~ state.x2;
		state.x2 = state.x327 ^ state.x2;
		state.x2 = state.x2 & ~ state.x131;
		state.x2 = state.x144 ^ state.x2;
		// x231 ^= x2, and then x2 is reused at once for x231 & x4. The new x231 is a selector in
		// the x12 block further down.
		state.x231 = state.x2 ^ state.x231;
		state.x2 = state.x231 & state.x4;
		state.x306 = state.x306 & ~ state.x217;
		state.x306 = state.x118 ^ state.x306;
		state.x301 = state.x306 ^ state.x301;
		state.x323 = state.x301 ^ state.x323;
		// x46 here still has the value it got near the top of the method. It is overwritten a few
		// statements later, so this XOR must not move below that point.
		state.x323 = state.x323 ^ state.x46;
		// x301, x306 and x118 are taken from the new x323 here. x323 is read as a selector many
		// times below and is rewritten only near the end, from x325 and x121.
		state.x301 = state.x323 | state.x44;
		state.x306 = state.x323 & state.x44;
		state.x118 = ~ state.x323;
		state.x135 = state.x217 | state.x135;
		state.x135 = state.x105 ^ state.x135;
		state.x245 = state.x135 ^ state.x245;
		state.x135 = ~ state.x245;
		state.x317 = state.x38 & state.x317;
		state.x317 = state.x147 ^ state.x317;
		state.x317 = state.x124 & state.x317;
		// x46 becomes x28 ^ (x38 & ~x46), where x28 is still x46 & x308 from the top. This reads
		// the earlier x46 twice, so it has to come after every use of that value.
		state.x46 = state.x38 & ~ state.x46;
		state.x46 = state.x28 ^ state.x46;
		state.x317 = state.x46 ^ state.x317;
		state.x317 = state.x30 | state.x317;
		state.x33 = state.x46 ^ state.x33;
		state.x317 = state.x33 ^ state.x317;
		state.x317 = state.x102 & ~ state.x317;
		state.x317 = state.x106 ^ state.x317;
		// x23 ^= x317. The new x23 is then split against x137 and x211 in the same way as the
		// earlier pairs.
		state.x23 = state.x317 ^ state.x23;
		state.x317 = state.x23 | state.x137;
		state.x106 = state.x211 | state.x317;
		state.x106 = state.x23 ^ state.x106;
		state.x33 = state.x317 & state.x208;
		state.x317 = state.x208 & ~ state.x317;
		state.x317 = state.x106 ^ state.x317;
		state.x106 = state.x137 & ~ state.x23;
		state.x28 = state.x137 & ~ state.x106;
		state.x229 = state.x106 ^ state.x229;
		state.x229 = state.x229 & ~ state.x208;
		state.x229 = state.x302 ^ state.x229;
		state.x214 = state.x106 ^ state.x214;
		// This is the first write to x38 in the method, and it comes after the last read of its
		// incoming value. From here x38 holds x23 & ~x137 until it is reused again.
		state.x38 = state.x23 & ~ state.x137;
		state.x124 = state.x208 & ~ state.x38;
		state.x124 = state.x214 ^ state.x124;
		// x35 ^= x124. x35 is read again as the final XOR of the x36 chain below.
		state.x35 = state.x124 ^ state.x35;
		state.x249 = state.x38 ^ state.x249;
		state.x249 = state.x208 & ~ state.x249;
		state.x249 = state.x28 ^ state.x249;
		// x230 selects the x249 term here and x111 ORs into the x214 term below. The two are then
		// XORed together with x33 and folded into x26.
		state.x249 = state.x230 & ~ state.x249;
		state.x28 = state.x137 | state.x38;
		state.x124 = state.x23 ^ state.x137;
		state.x214 = state.x124 & ~ state.x211;
		state.x214 = state.x124 ^ state.x214;
		state.x214 = state.x214 & state.x208;
		state.x214 = state.x302 ^ state.x214;
		state.x214 = state.x230 & ~ state.x214;
		state.x214 = state.x317 ^ state.x214;
		state.x214 = state.x111 | state.x214;
		state.x205 = state.x124 ^ state.x205;
		state.x317 = state.x205 & ~ state.x208;
		state.x317 = state.x205 ^ state.x317;
		state.x302 = state.x205 & state.x208;
		state.x205 = state.x208 & ~ state.x205;
		state.x205 = state.x106 ^ state.x205;
		state.x106 = state.x211 | state.x124;
		state.x106 = state.x38 ^ state.x106;
		state.x106 = state.x208 & ~ state.x106;
		state.x38 = state.x124 ^ state.x211;
		state.x33 = state.x38 ^ state.x33;
		state.x249 = state.x33 ^ state.x249;
		state.x214 = state.x249 ^ state.x214;
		// x26 ^= x214, and then x214 is reused at once as x231 & ~x26. In the run that follows,
		// the new x26 selects between the pieces of the x34/x220 split, often together with & ~x42
		// or x42 | masks.
		state.x26 = state.x214 ^ state.x26;
		state.x214 = state.x231 & ~ state.x26;
		state.x33 = state.x26 & state.x143;
		state.x38 = state.x26 & state.x0;
		state.x38 = state.x321 ^ state.x38;
		state.x147 = state.x26 & state.x34;
		state.x147 = state.x219 ^ state.x147;
		state.x147 = state.x147 & state.x42;
		state.x105 = state.x26 ^ state.x231;
		state.x144 = state.x26 & state.x220;
		state.x144 = state.x34 ^ state.x144;
		state.x327 = state.x144 & ~ state.x42;
		state.x325 = state.x26 & ~ state.x34;
		state.x325 = state.x0 ^ state.x325;
		state.x325 = state.x325 & ~ state.x42;
		state.x321 = state.x26 & ~ state.x321;
		state.x321 = state.x8 ^ state.x321;
		state.x321 = state.x321 & ~ state.x42;
		state.x0 = state.x26 & ~ state.x18;
		state.x0 = state.x143 ^ state.x0;
		state.x237 = state.x26 & state.x220;
		state.x327 = state.x237 ^ state.x327;
		state.x237 = state.x26 & ~ state.x309;
		state.x237 = state.x219 ^ state.x237;
		state.x240 = state.x42 | state.x237;
		state.x310 = state.x26 & ~ state.x34;
		state.x310 = state.x220 ^ state.x310;
		// x210 and x310 both become x42 | x310 here. They then diverge: x210 gets x33 XORed in and
		// x310 gets the x144 term.
		state.x210 = state.x42 | state.x310;
		state.x310 = state.x42 | state.x310;
		state.x8 = state.x26 & state.x8;
		state.x8 = state.x42 | state.x8;
		// Splits x26 against x231: x319 = both, x119 = x231 only, x223 = either, and x149 and x235
		// are both x26 only. x243 and x250 both start as x201 & x235.
		state.x319 = state.x26 & state.x231;
		state.x119 = state.x231 & ~ state.x319;
		state.x200 = state.x201 & state.x319;
		state.x223 = state.x26 | state.x231;
		state.x149 = state.x223 & ~ state.x231;
		state.x235 = state.x26 & ~ state.x231;
		state.x243 = state.x201 & state.x235;
		state.x250 = state.x201 & state.x235;
		state.x300 = state.x26 & ~ state.x309;
		state.x300 = state.x143 ^ state.x300;
		state.x8 = state.x300 ^ state.x8;
		state.x240 = state.x300 ^ state.x240;
		state.x300 = state.x26 & ~ state.x143;
		state.x300 = state.x143 ^ state.x300;
		state.x300 = state.x42 | state.x300;
		state.x300 = state.x33 ^ state.x300;
		state.x33 = state.x26 & ~ state.x309;
		state.x120 = state.x42 | state.x33;
		state.x120 = state.x237 ^ state.x120;
		state.x210 = state.x33 ^ state.x210;
		state.x33 = state.x26 & ~ state.x219;
		state.x237 = state.x33 & ~ state.x42;
		state.x237 = state.x0 ^ state.x237;
		state.x25 = state.x33 ^ state.x25;
		state.x33 = state.x26 & ~ state.x220;
		state.x33 = state.x220 ^ state.x33;
		state.x33 = state.x33 & ~ state.x42;
		state.x33 = state.x144 ^ state.x33;
		state.x144 = state.x26 & ~ state.x34;
		state.x144 = state.x219 ^ state.x144;
		state.x310 = state.x144 ^ state.x310;
		// x42 is overwritten with x38 ^ (x144 & ~x42). Every term that should be masked by the
		// earlier x42 has to be computed before this statement.
		state.x42 = state.x144 & ~ state.x42;
		state.x42 = state.x38 ^ state.x42;
		state.x321 = state.x144 ^ state.x321;
		state.x143 = state.x26 & state.x143;
		state.x143 = state.x18 ^ state.x143;
		state.x242 = state.x143 ^ state.x242;
		// x143 is reused for x23 & ~x211. Its earlier value was consumed by the x242 XOR just
		// above.
		state.x143 = state.x23 & ~ state.x211;
		state.x18 = state.x143 & state.x208;
		state.x18 = state.x230 & state.x18;
		state.x18 = state.x317 ^ state.x18;
		state.x18 = state.x111 | state.x18;
		state.x317 = state.x23 & state.x137;
		state.x36 = state.x317 ^ state.x36;
		state.x36 = state.x36 & state.x208;
		state.x317 = state.x23 & ~ state.x211;
		state.x317 = state.x124 ^ state.x317;
		state.x106 = state.x317 ^ state.x106;
		state.x106 = state.x230 & ~ state.x106;
		state.x106 = state.x205 ^ state.x106;
		state.x106 = state.x111 & state.x106;
		state.x106 = state.x249 ^ state.x106;
		// x30 ^= x106. Before this point x30 served as an & ~x30 or x30 | mask with its incoming
		// value. From here the updated x30 is split against x44 and, later, against x102.
		state.x30 = state.x106 ^ state.x30;
		// Splits x44 against the new x30: x106 = exactly one, x249 = both, x205 = x44 only, x124 =
		// x30 only, x0 = either, x207 = ~x30. x144 = x30 & ~x124 equals x249, and x317 is x0 with
		// the x323 lanes cleared.
		state.x106 = state.x44 ^ state.x30;
		state.x249 = state.x44 & state.x30;
		state.x205 = state.x44 & ~ state.x30;
		state.x317 = state.x30 | state.x205;
		state.x317 = state.x317 & ~ state.x323;
		state.x124 = state.x30 & ~ state.x44;
		state.x144 = state.x30 & ~ state.x124;
		state.x38 = state.x144 & ~ state.x323;
		state.x219 = state.x323 | state.x144;
		state.x0 = state.x44 | state.x30;
		state.x207 = ~ state.x30;
		state.x117 = state.x211 | state.x23;
		state.x117 = state.x28 ^ state.x117;
		state.x28 = state.x208 | state.x117;
		state.x28 = state.x143 ^ state.x28;
		state.x28 = state.x230 & state.x28;
		state.x28 = state.x229 ^ state.x28;
		state.x18 = state.x28 ^ state.x18;
		// x40 ^= x18, and x18 becomes ~x40. x40 then masks several terms in the x12 block through
		// & ~x40 or x40 |.
		state.x40 = state.x18 ^ state.x40;
		state.x18 = ~ state.x40;
		state.x36 = state.x117 ^ state.x36;
		state.x36 = state.x230 & state.x36;
		state.x302 = state.x117 ^ state.x302;
		state.x36 = state.x302 ^ state.x36;
		state.x36 = state.x36 & ~ state.x111;
		state.x36 = state.x35 ^ state.x36;
		// x9 ^= x36. Then x1 and x9 are split: x36 = x1 only, x302 = exactly one, x117 = x9 only,
		// x28 = either, x229 = ~x9, x143 = both.
		state.x9 = state.x36 ^ state.x9;
		state.x36 = state.x1 & ~ state.x9;
		state.x35 = state.x36 & ~ state.x218;
		state.x302 = state.x9 ^ state.x1;
		state.x117 = state.x9 & ~ state.x1;
		state.x28 = state.x117 | state.x1;
		state.x229 = ~ state.x9;
		state.x143 = state.x1 & state.x9;
		// x46 here is the value rewritten from x28 and x38 above, not the one from the top of the
		// method.
		state.x139 = state.x46 ^ state.x139;
		state.x142 = state.x139 ^ state.x142;
		state.x142 = state.x102 & state.x142;
		state.x142 = state.x121 ^ state.x142;
		// x109 ^= x142. The new x109 is ANDed or and-notted with x148, x39, x232, x315, x330,
		// x247, x244, x129, x22, x3, x251, x206 and x150 in the blocks below. x109 is overwritten
		// only near the end, from x9 and x236.
		state.x109 = state.x142 ^ state.x109;
		state.x142 = state.x109 & ~ state.x148;
		state.x142 = state.x232 ^ state.x142;
		state.x121 = state.x109 & ~ state.x39;
		state.x121 = state.x3 ^ state.x121;
		state.x121 = state.x121 & ~ state.x20;
		state.x121 = state.x129 ^ state.x121;
		state.x139 = state.x109 & ~ state.x39;
		state.x139 = state.x39 ^ state.x139;
		state.x139 = state.x31 | state.x139;
		state.x46 = state.x109 & state.x232;
		state.x46 = state.x39 ^ state.x46;
		state.x146 = state.x109 & state.x315;
		state.x146 = state.x251 ^ state.x146;
		state.x209 = state.x146 ^ state.x209;
		state.x146 = state.x109 & ~ state.x232;
		state.x146 = state.x3 ^ state.x146;
		state.x116 = state.x109 & state.x315;
		state.x139 = state.x116 ^ state.x139;
		state.x139 = state.x14 & state.x139;
		state.x116 = state.x109 & ~ state.x330;
		state.x116 = state.x20 | state.x116;
		state.x116 = state.x46 ^ state.x116;
		state.x46 = state.x109 & ~ state.x148;
		state.x46 = state.x251 ^ state.x46;
		state.x13 = state.x109 & state.x315;
		state.x13 = state.x148 ^ state.x13;
		state.x13 = state.x31 | state.x13;
		state.x247 = state.x109 & ~ state.x247;
		state.x247 = state.x226 ^ state.x247;
		// x303 ^= x247. The x303/x134/x4 block that follows builds the terms that the x32 block
		// near the end selects between.
		state.x303 = state.x247 ^ state.x303;
		state.x247 = state.x303 & state.x134;
		state.x247 = state.x247 & ~ state.x4;
		state.x247 = state.x134 ^ state.x247;
		state.x16 = state.x247 ^ state.x16;
		state.x226 = state.x134 & ~ state.x303;
		state.x226 = state.x226 & ~ state.x4;
		state.x226 = state.x134 ^ state.x226;
		state.x233 = state.x303 & ~ state.x134;
		state.x212 = state.x233 & ~ state.x4;
		state.x212 = state.x233 ^ state.x212;
		state.x224 = state.x212 ^ state.x224;
		state.x212 = state.x4 | state.x233;
		state.x212 = state.x134 ^ state.x212;
		state.x233 = state.x4 | state.x233;
		state.x127 = state.x303 | state.x134;
		state.x127 = state.x127 ^ state.x4;
		state.x127 = state.x127 & state.x44;
		state.x202 = state.x303 & ~ state.x4;
		state.x202 = state.x134 ^ state.x202;
		state.x248 = state.x44 | state.x202;
		state.x248 = state.x247 ^ state.x248;
		state.x247 = state.x202 & ~ state.x44;
		state.x247 = state.x134 ^ state.x247;
		state.x127 = state.x202 ^ state.x127;
		state.x202 = ~ state.x303;
		state.x128 = state.x303 ^ state.x134;
		state.x329 = state.x128 ^ state.x329;
		state.x107 = state.x44 | state.x329;
		state.x107 = state.x233 ^ state.x107;
		state.x329 = state.x329 & ~ state.x44;
		state.x233 = state.x4 | state.x128;
		state.x233 = state.x303 ^ state.x233;
		state.x17 = state.x44 | state.x233;
		state.x17 = state.x134 ^ state.x17;
		state.x233 = state.x44 | state.x233;
		state.x233 = state.x212 ^ state.x233;
		state.x212 = state.x4 | state.x128;
		state.x212 = state.x134 ^ state.x212;
		// x134 is rebuilt only after every read of its incoming value in this block. (x212 & ~x44)
		// ^ x212 equals x212 & x44. Example: x212=1100, x44=1010 gives 0100 ^ 1100 = 1000.
		state.x134 = state.x212 & ~ state.x44;
		state.x134 = state.x212 ^ state.x134;
		state.x212 = state.x128 ^ state.x4;
		state.x15 = state.x212 ^ state.x15;
		state.x212 = state.x128 & ~ state.x4;
		state.x212 = state.x303 ^ state.x212;
		state.x329 = state.x212 ^ state.x329;
		state.x128 = state.x128 & state.x44;
		state.x128 = state.x114 ^ state.x128;
		state.x303 = state.x303 & ~ state.x44;
		state.x303 = state.x226 ^ state.x303;
		state.x244 = state.x109 & ~ state.x244;
		state.x244 = state.x316 ^ state.x244;
		// x12 ^= x244. Together with x231, x4, x245, x201 and x10, the new x12 drives the long
		// block that follows. x12 itself is rewritten near the end of that block and then XORed
		// into x230.
		state.x12 = state.x244 ^ state.x12;
		state.x244 = state.x201 & state.x12;
		state.x244 = state.x105 ^ state.x244;
		state.x316 = state.x231 & state.x12;
		state.x149 = state.x12 | state.x149;
		state.x149 = state.x214 ^ state.x149;
		state.x226 = state.x12 & ~ state.x4;
		state.x114 = state.x226 ^ state.x231;
		state.x212 = state.x231 & state.x226;
		state.x212 = state.x226 ^ state.x212;
		state.x212 = state.x212 & state.x245;
		state.x226 = state.x223 & ~ state.x12;
		state.x226 = state.x235 ^ state.x226;
		state.x123 = state.x12 | state.x119;
		state.x123 = state.x10 & ~ state.x123;
		state.x319 = state.x319 ^ state.x12;
		state.x200 = state.x319 ^ state.x200;
		state.x200 = state.x10 & ~ state.x200;
		state.x200 = state.x244 ^ state.x200;
		state.x244 = state.x12 | state.x223;
		state.x244 = state.x223 ^ state.x244;
		state.x243 = state.x244 ^ state.x243;
		state.x243 = state.x10 & state.x243;
		state.x319 = state.x12 | state.x4;
		state.x313 = state.x231 & ~ state.x319;
		state.x313 = state.x319 ^ state.x313;
		state.x313 = state.x245 | state.x313;
		state.x212 = state.x319 ^ state.x212;
		state.x216 = state.x231 & state.x319;
		state.x151 = state.x245 | state.x319;
		state.x24 = state.x231 & state.x319;
		state.x24 = state.x4 ^ state.x24;
		state.x313 = state.x24 ^ state.x313;
		state.x313 = state.x313 & ~ state.x40;
		state.x319 = state.x319 & ~ state.x4;
		state.x24 = state.x214 & ~ state.x12;
		state.x24 = state.x105 ^ state.x24;
		state.x241 = state.x201 & ~ state.x24;
		state.x125 = state.x201 & state.x24;
		state.x203 = ~ state.x12;
		state.x332 = state.x12 | state.x223;
		state.x332 = state.x119 ^ state.x332;
		state.x332 = state.x201 & state.x332;
		state.x332 = state.x149 ^ state.x332;
		state.x149 = state.x12 | state.x231;
		state.x149 = state.x223 ^ state.x149;
		state.x314 = state.x201 & ~ state.x149;
		state.x110 = state.x4 & ~ state.x12;
		state.x333 = state.x231 & state.x110;
		state.x333 = state.x333 & ~ state.x245;
		state.x334 = state.x245 | state.x110;
		state.x334 = state.x114 ^ state.x334;
		state.x114 = state.x231 & state.x110;
		state.x110 = state.x110 & state.x245;
		state.x335 = state.x235 & ~ state.x12;
		state.x335 = state.x10 & ~ state.x335;
		state.x336 = state.x12 ^ state.x4;
		state.x337 = state.x336 & ~ state.x245;
		state.x338 = state.x231 & ~ state.x336;
		state.x338 = state.x4 ^ state.x338;
		state.x110 = state.x338 ^ state.x110;
		state.x110 = state.x40 | state.x110;
		state.x110 = state.x212 ^ state.x110;
		state.x114 = state.x336 ^ state.x114;
		state.x337 = state.x114 ^ state.x337;
		state.x337 = state.x337 & ~ state.x40;
		state.x114 = state.x223 & ~ state.x12;
		state.x114 = state.x105 ^ state.x114;
		state.x114 = state.x201 & state.x114;
		state.x114 = state.x24 ^ state.x114;
		state.x123 = state.x114 ^ state.x123;
		state.x123 = state.x34 | state.x123;
		state.x105 = state.x105 & ~ state.x12;
		state.x125 = state.x105 ^ state.x125;
		state.x119 = state.x12 | state.x119;
		state.x119 = state.x231 ^ state.x119;
		state.x114 = state.x119 | state.x201;
		state.x114 = state.x24 ^ state.x114;
		state.x335 = state.x114 ^ state.x335;
		state.x123 = state.x335 ^ state.x123;
		// x45 ^= x123. x123 is x335 ^ (x34 | t), so lanes with x34 set contribute the complement
		// of the x335 bit.
		state.x45 = state.x123 ^ state.x45;
		state.x241 = state.x119 ^ state.x241;
		state.x223 = state.x223 & ~ state.x12;
		state.x223 = state.x231 ^ state.x223;
		state.x314 = state.x223 ^ state.x314;
		state.x223 = state.x223 & ~ state.x201;
		state.x223 = state.x149 ^ state.x223;
		state.x243 = state.x223 ^ state.x243;
		state.x243 = state.x34 | state.x243;
		// x223 is reused as x12 & x4. Its earlier value was consumed by the x314, x149 and x243
		// steps just above.
		state.x223 = state.x12 & state.x4;
		state.x149 = state.x245 | state.x223;
		state.x149 = state.x2 ^ state.x149;
		state.x149 = state.x40 | state.x149;
		state.x216 = state.x223 ^ state.x216;
		state.x2 = state.x231 & state.x223;
		state.x119 = state.x40 | state.x2;
		state.x149 = state.x2 ^ state.x149;
		state.x2 = state.x231 & ~ state.x223;
		state.x2 = state.x12 ^ state.x2;
		state.x2 = state.x2 & ~ state.x245;
		state.x2 = state.x216 ^ state.x2;
		state.x216 = state.x231 & ~ state.x223;
		state.x216 = state.x245 | state.x216;
		state.x216 = state.x336 ^ state.x216;
		state.x119 = state.x216 ^ state.x119;
		state.x316 = state.x223 ^ state.x316;
		state.x216 = state.x231 & ~ state.x223;
		state.x216 = state.x4 ^ state.x216;
		state.x333 = state.x216 ^ state.x333;
		state.x333 = state.x333 & ~ state.x40;
		state.x333 = state.x334 ^ state.x333;
		// Together with the next statement this gives x231 & ~(x4 & ~x12). Example: x231=1111,
		// x4=1100, x12=1010 gives x4 & ~x12 = 0100, so the result is 1011.
		state.x223 = state.x4 & ~ state.x223;
		state.x223 = state.x231 & ~ state.x223;
		state.x223 = state.x319 ^ state.x223;
		state.x223 = state.x245 & ~ state.x223;
		state.x319 = state.x231 & state.x12;
		state.x319 = state.x12 ^ state.x319;
		state.x319 = state.x319 & ~ state.x245;
		state.x319 = state.x316 ^ state.x319;
		state.x316 = state.x231 & ~ state.x12;
		state.x316 = state.x231 ^ state.x316;
		// x4 is overwritten here from x316 and x201, so every read of the earlier x4 in this block
		// has to come before this statement.
		state.x4 = state.x316 & ~ state.x201;
		state.x4 = state.x244 ^ state.x4;
		state.x4 = state.x10 & ~ state.x4;
		state.x4 = state.x332 ^ state.x4;
		// x243 combines the new x4 term with x39's incoming value. x39 is not rewritten until the
		// x109 block below.
		state.x243 = state.x4 ^ state.x243;
		state.x243 = state.x243 ^ state.x39;
		state.x316 = state.x201 & state.x316;
		state.x316 = state.x226 ^ state.x316;
		state.x316 = state.x10 & state.x316;
		state.x316 = state.x314 ^ state.x316;
		state.x316 = state.x316 & ~ state.x34;
		state.x316 = state.x200 ^ state.x316;
		// Together with the next statement, x104 becomes ~(x316 ^ x104). Example on four bits:
		// x316=0011, x104=0101 gives the XOR 0110, and the complement ends in 1001.
		state.x104 = state.x316 ^ state.x104;
		state.x104 = ~ state.x104;
		state.x214 = state.x214 & ~ state.x12;
		state.x214 = state.x26 ^ state.x214;
		state.x250 = state.x214 ^ state.x250;
		state.x250 = state.x10 & ~ state.x250;
		state.x250 = state.x241 ^ state.x250;
		state.x241 = state.x231 & state.x12;
		state.x241 = state.x336 ^ state.x241;
		state.x223 = state.x241 ^ state.x223;
		state.x313 = state.x223 ^ state.x313;
		state.x151 = state.x241 ^ state.x151;
		state.x151 = state.x151 & ~ state.x40;
		state.x151 = state.x319 ^ state.x151;
		state.x245 = state.x241 & ~ state.x245;
		state.x245 = state.x338 ^ state.x245;
		state.x245 = state.x40 | state.x245;
		state.x245 = state.x2 ^ state.x245;
		// x12 is rebuilt from x235, x201, x105, x10, x125, x34 and x250 after its last read as the
		// block's selector. The result is XORed into x230 straight after.
		state.x12 = state.x235 ^ state.x12;
		state.x12 = state.x201 & ~ state.x12;
		state.x12 = state.x105 ^ state.x12;
		state.x12 = state.x10 & state.x12;
		state.x12 = state.x125 ^ state.x12;
		state.x12 = state.x34 | state.x12;
		state.x12 = state.x250 ^ state.x12;
		state.x230 = state.x12 ^ state.x230;
		// x232 is replaced by x109 & ~x232. Its earlier value was read above by the x142, x46 and
		// x146 terms.
		state.x232 = state.x109 & ~ state.x232;
		state.x129 = state.x109 & ~ state.x129;
		state.x129 = state.x22 ^ state.x129;
		state.x129 = state.x31 | state.x129;
		state.x129 = state.x146 ^ state.x129;
		state.x129 = state.x14 & ~ state.x129;
		state.x146 = state.x109 & ~ state.x22;
		state.x12 = state.x146 & ~ state.x20;
		state.x12 = state.x109 ^ state.x12;
		state.x13 = state.x12 ^ state.x13;
		state.x13 = state.x14 & ~ state.x13;
		state.x146 = state.x20 | state.x146;
		state.x3 = state.x109 & state.x3;
		state.x3 = state.x39 ^ state.x3;
		state.x3 = state.x3 & state.x20;
		state.x39 = state.x109 & ~ state.x251;
		state.x39 = state.x22 ^ state.x39;
		state.x39 = state.x20 | state.x39;
		state.x39 = state.x142 ^ state.x39;
		state.x39 = state.x31 | state.x39;
		state.x39 = state.x116 ^ state.x39;
		state.x129 = state.x39 ^ state.x129;
		// x50 ^= x129, and x129 becomes ~x50. The new x50 is used as a mask in the x6 block below,
		// before x50 is rewritten as a temporary in the x102 block.
		state.x50 = state.x129 ^ state.x50;
		state.x129 = ~ state.x50;
		state.x251 = state.x251 ^ state.x109;
		state.x146 = state.x251 ^ state.x146;
		state.x206 = state.x109 & ~ state.x206;
		state.x206 = state.x126 ^ state.x206;
		// x11 ^= x206. The new x11 selects between the terms built from x228, and x30 masks each
		// pair before it is folded into x103, x29, x208 or x51.
		state.x11 = state.x206 ^ state.x11;
		state.x331 = state.x11 & ~ state.x331;
		state.x331 = state.x238 ^ state.x331;
		state.x138 = state.x11 & ~ state.x138;
		state.x138 = state.x140 ^ state.x138;
		state.x138 = state.x30 & state.x138;
		state.x48 = state.x11 & state.x48;
		state.x48 = state.x222 ^ state.x48;
		state.x138 = state.x48 ^ state.x138;
		// Same update shape as x104: the XOR is complemented, which equals x138 ^ ~x103.
		state.x103 = state.x138 ^ state.x103;
		state.x103 = ~ state.x103;
		state.x221 = state.x11 & state.x221;
		state.x221 = state.x215 ^ state.x221;
		state.x133 = state.x11 & state.x133;
		state.x133 = state.x43 ^ state.x133;
		state.x133 = state.x30 & ~ state.x133;
		state.x133 = state.x331 ^ state.x133;
		state.x29 = state.x133 ^ state.x29;
		state.x307 = state.x11 & ~ state.x307;
		state.x307 = state.x324 ^ state.x307;
		state.x122 = state.x11 & ~ state.x122;
		state.x122 = state.x108 ^ state.x122;
		state.x122 = state.x122 & state.x30;
		state.x122 = state.x307 ^ state.x122;
		state.x208 = state.x122 ^ state.x208;
		state.x234 = state.x11 & state.x234;
		state.x234 = state.x227 ^ state.x234;
		state.x234 = state.x30 & ~ state.x234;
		state.x234 = state.x221 ^ state.x234;
		state.x51 = state.x234 ^ state.x51;
		state.x51 = ~ state.x51;
		state.x150 = state.x109 & state.x150;
		state.x150 = state.x27 ^ state.x150;
		// x6 ^= x150. The new x6 selects between the terms of the x26 block, and x50 masks each
		// result before it is folded into x22, x305, x47 and x19.
		state.x6 = state.x150 ^ state.x6;
		state.x300 = state.x6 & ~ state.x300;
		state.x300 = state.x120 ^ state.x300;
		state.x25 = state.x6 & state.x25;
		state.x25 = state.x42 ^ state.x25;
		state.x25 = state.x50 | state.x25;
		state.x210 = state.x6 & ~ state.x210;
		state.x210 = state.x242 ^ state.x210;
		state.x210 = state.x210 & ~ state.x50;
		state.x240 = state.x6 & ~ state.x240;
		state.x240 = state.x321 ^ state.x240;
		state.x25 = state.x240 ^ state.x25;
		state.x22 = state.x25 ^ state.x22;
		state.x22 = ~ state.x22;
		state.x147 = state.x6 & ~ state.x147;
		state.x147 = state.x33 ^ state.x147;
		state.x237 = state.x6 & state.x237;
		state.x237 = state.x309 ^ state.x237;
		state.x237 = state.x50 | state.x237;
		state.x237 = state.x300 ^ state.x237;
		state.x305 = state.x237 ^ state.x305;
		state.x305 = ~ state.x305;
		state.x325 = state.x6 & ~ state.x325;
		state.x325 = state.x8 ^ state.x325;
		state.x210 = state.x325 ^ state.x210;
		state.x47 = state.x210 ^ state.x47;
		state.x327 = state.x6 & state.x327;
		state.x327 = state.x310 ^ state.x327;
		state.x327 = state.x50 | state.x327;
		state.x327 = state.x147 ^ state.x327;
		state.x19 = state.x327 ^ state.x19;
		// x327 is reused for (x109 & ~x148) ^ x148, which equals x109 | x148. x148 still holds its
		// incoming value here.
		state.x327 = state.x109 & ~ state.x148;
		state.x327 = state.x148 ^ state.x327;
		state.x320 = state.x327 ^ state.x320;
		state.x320 = state.x320 & ~ state.x31;
		state.x320 = state.x121 ^ state.x320;
		state.x320 = state.x14 & ~ state.x320;
		state.x3 = state.x327 ^ state.x3;
		state.x3 = state.x31 | state.x3;
		state.x3 = state.x209 ^ state.x3;
		state.x320 = state.x3 ^ state.x320;
		// x102 ^= x320. The new x102 is split against x30, x44, x124, x205 and x249, and x323 and
		// x308 mask the pieces.
		state.x102 = state.x320 ^ state.x102;
		state.x320 = state.x44 ^ state.x102;
		state.x3 = state.x102 | state.x0;
		state.x3 = state.x106 ^ state.x3;
		state.x3 = state.x323 | state.x3;
		state.x209 = state.x102 | state.x30;
		state.x209 = state.x106 ^ state.x209;
		state.x38 = state.x209 ^ state.x38;
		state.x209 = state.x124 & ~ state.x102;
		state.x317 = state.x209 ^ state.x317;
		state.x317 = state.x308 | state.x317;
		state.x121 = state.x102 | state.x124;
		state.x121 = state.x30 ^ state.x121;
		state.x148 = state.x106 & ~ state.x102;
		state.x0 = state.x102 | state.x0;
		state.x0 = state.x44 ^ state.x0;
		state.x147 = state.x323 | state.x0;
		state.x301 = state.x0 ^ state.x301;
		state.x301 = state.x308 | state.x301;
		// x50 is rewritten here as a temporary. Its earlier value was consumed by the x6 block
		// above.
		state.x50 = state.x249 & ~ state.x102;
		state.x50 = state.x50 & ~ state.x323;
		state.x50 = state.x308 | state.x50;
		state.x310 = state.x102 | state.x30;
		state.x310 = state.x144 ^ state.x310;
		state.x144 = state.x124 & ~ state.x102;
		state.x144 = state.x124 ^ state.x144;
		state.x144 = state.x323 | state.x144;
		state.x210 = state.x30 & ~ state.x102;
		state.x144 = state.x210 ^ state.x144;
		state.x210 = state.x102 | state.x30;
		state.x210 = state.x30 ^ state.x210;
		state.x210 = state.x210 & ~ state.x323;
		state.x210 = state.x148 ^ state.x210;
		state.x148 = state.x205 & ~ state.x102;
		state.x148 = state.x205 ^ state.x148;
		state.x325 = state.x323 | state.x148;
		state.x325 = state.x320 ^ state.x325;
		state.x320 = state.x44 & ~ state.x102;
		state.x320 = state.x30 ^ state.x320;
		state.x3 = state.x320 ^ state.x3;
		state.x50 = state.x3 ^ state.x50;
		state.x320 = state.x323 & state.x320;
		state.x320 = state.x209 ^ state.x320;
		state.x301 = state.x320 ^ state.x301;
		state.x301 = state.x301 & ~ state.x49;
		// x44 is rewritten several times in a row here, first from its own value, then from x102 |
		// x124. It ends the run as ~x102.
		state.x44 = state.x102 | state.x44;
		state.x44 = state.x124 ^ state.x44;
		state.x147 = state.x44 ^ state.x147;
		state.x44 = state.x102 | state.x124;
		state.x44 = state.x44 & ~ state.x323;
		state.x44 = state.x0 ^ state.x44;
		state.x44 = state.x308 | state.x44;
		state.x44 = state.x210 ^ state.x44;
		state.x301 = state.x44 ^ state.x301;
		// x301 takes a final XOR with x109 and is complemented, the same shape as the x104 update.
		state.x301 = state.x301 ^ state.x109;
		state.x301 = ~ state.x301;
		state.x44 = ~ state.x102;
		state.x210 = state.x124 & ~ state.x102;
		state.x210 = state.x249 ^ state.x210;
		state.x249 = state.x323 | state.x210;
		state.x249 = state.x148 ^ state.x249;
		state.x249 = state.x249 & ~ state.x308;
		state.x249 = state.x38 ^ state.x249;
		state.x210 = state.x210 & ~ state.x323;
		state.x210 = state.x310 ^ state.x210;
		state.x210 = state.x210 & ~ state.x308;
		state.x210 = state.x325 ^ state.x210;
		state.x325 = state.x205 & ~ state.x102;
		state.x325 = state.x106 ^ state.x325;
		state.x306 = state.x325 ^ state.x306;
		state.x306 = state.x308 | state.x306;
		state.x306 = state.x144 ^ state.x306;
		state.x306 = state.x49 | state.x306;
		state.x306 = state.x249 ^ state.x306;
		// x23 ^= x306 is the second update of x23. The value from its first update was consumed by
		// the x137 split above.
		state.x23 = state.x306 ^ state.x23;
		state.x323 = state.x325 & ~ state.x323;
		state.x323 = state.x121 ^ state.x323;
		state.x317 = state.x323 ^ state.x317;
		state.x317 = state.x317 & ~ state.x49;
		state.x317 = state.x210 ^ state.x317;
		// Second update of x217. The value from its first update drove the large x217 block above.
		state.x217 = state.x317 ^ state.x217;
		state.x124 = state.x102 | state.x124;
		state.x124 = state.x205 ^ state.x124;
		state.x219 = state.x124 ^ state.x219;
		state.x219 = state.x219 & ~ state.x308;
		state.x219 = state.x147 ^ state.x219;
		state.x219 = state.x49 | state.x219;
		state.x219 = state.x50 ^ state.x219;
		// Second update of x225, complemented in the same way as x104.
		state.x225 = state.x219 ^ state.x225;
		state.x225 = ~ state.x225;
		state.x327 = state.x20 | state.x327;
		state.x327 = state.x327 & ~ state.x31;
		state.x327 = state.x146 ^ state.x327;
		state.x13 = state.x327 ^ state.x13;
		// x32 ^= x13. The new x32 selects between the terms of the x303/x134/x4 block, and x308
		// masks several of them before they are folded into x37, x137, x131, x233, x41, x115, x132
		// and x149.
		state.x32 = state.x13 ^ state.x32;
		state.x337 = state.x32 | state.x337;
		state.x337 = state.x245 ^ state.x337;
		state.x37 = state.x337 ^ state.x37;
		state.x233 = state.x32 & ~ state.x233;
		state.x233 = state.x16 ^ state.x233;
		state.x233 = state.x308 & ~ state.x233;
		state.x248 = state.x32 & state.x248;
		state.x248 = state.x127 ^ state.x248;
		state.x248 = state.x248 & ~ state.x308;
		state.x303 = state.x32 & state.x303;
		state.x303 = state.x308 | state.x303;
		state.x151 = state.x151 | state.x32;
		state.x151 = state.x313 ^ state.x151;
		state.x137 = state.x151 ^ state.x137;
		state.x134 = state.x32 & ~ state.x134;
		state.x134 = state.x15 ^ state.x134;
		state.x248 = state.x134 ^ state.x248;
		state.x131 = state.x248 ^ state.x131;
		state.x131 = ~ state.x131;
		state.x233 = state.x134 ^ state.x233;
		// x31 still holds its incoming value here. It is rewritten below from x330 and x315.
		state.x233 = state.x233 ^ state.x31;
		state.x233 = ~ state.x233;
		state.x107 = state.x32 & state.x107;
		state.x107 = state.x329 ^ state.x107;
		state.x303 = state.x107 ^ state.x303;
		state.x41 = state.x303 ^ state.x41;
		state.x110 = state.x110 & ~ state.x32;
		state.x110 = state.x333 ^ state.x110;
		state.x115 = state.x110 ^ state.x115;
		state.x17 = state.x32 & ~ state.x17;
		state.x17 = state.x224 ^ state.x17;
		// x308 is rewritten from x17 after its last use as a mask in this block, and then x247 is
		// XORed into it.
		state.x308 = state.x17 & ~ state.x308;
		state.x247 = state.x32 & ~ state.x247;
		state.x247 = state.x128 ^ state.x247;
		state.x308 = state.x247 ^ state.x308;
		state.x132 = state.x308 ^ state.x132;
		state.x149 = state.x149 & ~ state.x32;
		state.x149 = state.x119 ^ state.x149;
		state.x149 = state.x149 ^ state.x20;
		state.x149 = ~ state.x149;
		state.x315 = state.x109 & state.x315;
		state.x315 = state.x330 ^ state.x315;
		state.x330 = state.x315 & ~ state.x20;
		state.x330 = state.x232 ^ state.x330;
		// x31 = x330 & ~x31 uses x31's incoming value once more before the XOR with x315 replaces
		// it.
		state.x31 = state.x330 & ~ state.x31;
		state.x315 = state.x20 | state.x315;
		state.x315 = state.x46 ^ state.x315;
		state.x31 = state.x315 ^ state.x31;
		state.x139 = state.x31 ^ state.x139;
		// x236 ^= x139. The final block splits x236 against x1, x9, x141, x204, x218 and x302,
		// masks with x6 and x220, and folds the results into x5 and x145.
		state.x236 = state.x139 ^ state.x236;
		state.x139 = state.x204 & ~ state.x236;
		state.x143 = state.x143 & ~ state.x236;
		state.x143 = state.x1 ^ state.x143;
		state.x143 = state.x143 & state.x218;
		state.x31 = state.x141 & state.x236;
		state.x315 = state.x31 & ~ state.x218;
		state.x315 = state.x204 & state.x315;
		// Uses the x228 value from the x48 update above.
		state.x315 = state.x228 & ~ state.x315;
		state.x46 = state.x28 & ~ state.x236;
		state.x46 = state.x1 ^ state.x46;
		state.x20 = state.x218 | state.x236;
		state.x330 = state.x20 & ~ state.x204;
		state.x20 = state.x20 | state.x204;
		state.x232 = state.x1 & ~ state.x236;
		state.x232 = state.x117 ^ state.x232;
		state.x232 = state.x218 & ~ state.x232;
		// This is the first write to x109 since its update above, and it comes after its last read
		// as a selector in the x315 step.
		state.x109 = state.x9 & ~ state.x236;
		state.x109 = state.x1 ^ state.x109;
		state.x109 = state.x218 | state.x109;
		state.x109 = state.x302 ^ state.x109;
		state.x109 = state.x6 & ~ state.x109;
		state.x119 = state.x236 | state.x1;
		state.x119 = state.x302 ^ state.x119;
		state.x308 = state.x119 & ~ state.x218;
		state.x308 = state.x46 ^ state.x308;
		state.x143 = state.x119 ^ state.x143;
		state.x109 = state.x143 ^ state.x109;
		state.x143 = state.x141 & ~ state.x236;
		state.x119 = state.x143 & ~ state.x218;
		state.x119 = state.x31 ^ state.x119;
		state.x139 = state.x119 ^ state.x139;
		state.x119 = state.x204 & state.x143;
		state.x46 = state.x143 & ~ state.x218;
		state.x328 = state.x46 ^ state.x328;
		state.x328 = state.x228 & state.x328;
		state.x328 = state.x330 ^ state.x328;
		state.x328 = state.x328 & ~ state.x112;
		state.x143 = state.x143 ^ state.x218;
		state.x143 = state.x143 ^ state.x204;
		state.x330 = state.x236 | state.x302;
		state.x330 = state.x1 ^ state.x330;
		state.x46 = state.x236 | state.x1;
		state.x46 = state.x36 ^ state.x46;
		state.x46 = state.x46 & ~ state.x218;
		state.x247 = state.x236 | state.x9;
		state.x247 = state.x1 ^ state.x247;
		state.x247 = state.x218 & ~ state.x247;
		state.x247 = state.x302 ^ state.x247;
		state.x247 = state.x6 & state.x247;
		state.x128 = state.x236 & ~ state.x218;
		state.x128 = state.x31 ^ state.x128;
		state.x36 = state.x36 & ~ state.x236;
		state.x36 = state.x218 | state.x36;
		state.x36 = state.x330 ^ state.x36;
		state.x247 = state.x36 ^ state.x247;
		state.x302 = state.x236 | state.x302;
		state.x302 = state.x9 ^ state.x302;
		state.x46 = state.x302 ^ state.x46;
		state.x46 = state.x6 & state.x46;
		state.x46 = state.x308 ^ state.x46;
		// x308 takes x109 ^ (x46 & x220) and x46 takes x109 ^ (x46 | x220). The two differ in
		// exactly the lanes where x46 ^ x220 is 1. Example: x46=1100, x220=1010 gives AND 1000 and
		// OR 1110, which differ in 0110.
		state.x308 = state.x46 & state.x220;
		state.x308 = state.x109 ^ state.x308;
		state.x5 = state.x308 ^ state.x5;
		state.x46 = state.x220 | state.x46;
		state.x46 = state.x109 ^ state.x46;
		state.x145 = state.x46 ^ state.x145;
		// These closing statements write x232, x302 and x46 after every read of their earlier
		// values. x46 ends as ~x236.
		state.x232 = state.x302 ^ state.x232;
		state.x232 = state.x6 & ~ state.x232;
		state.x302 = state.x218 | state.x236;
		state.x46 = ~ state.x236;
	}
}
