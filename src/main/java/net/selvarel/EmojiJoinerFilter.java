/*
 * Regroups a stream of tokens by code point before they are committed. process receives one token
 * at a time and, depending on the incoming code point and the last buffered one, either appends it
 * to the buffer, reorders it in front of a pending 0x1031, trims the buffer for a keyCode -5
 * token, or flushes the buffer as one combined sequence token. The buffer is the only state
 * carried between calls. getText reads the buffer without clearing it, and reset empties it.
 */
package net.selvarel;

import java.util.ArrayList;
import java.util.Arrays;

public class EmojiJoinerFilter implements EmojiFilter {
	/**
	 * Must stay in ascending order, because isEmojiCodePoint uses a binary search and an
	 * out-of-order entry could be reported as absent.
	 */
	private static int[] sortedEmojiCodePoints = {
		0x103B,
		0x103C,
		0x103D,
		0x103E,
		0x105E,
		0x105F,
		0x1060,
		0x1082
	};

	/**
	 * Pending tokens in input order; peekLast and the reordering logic treat the last element as
	 * the most recent one.
	 */
	final private ArrayList<EmojiToken> buffer = new ArrayList<EmojiToken>();

	private CharSequence bufferToString() {
		StringBuilder sb = new StringBuilder();
		for (EmojiToken token : buffer) {
			sb.appendCodePoint(token.codePoint);
		}
		return sb;
	}

	private static boolean isEmojiCodePoint(int codep) {
		return Arrays.binarySearch(sortedEmojiCodePoints, codep) >= 0;
	}

	private EmojiToken peekLast() {
		int len = buffer.size();
		return len <= 0 ? null : buffer.get(len - 1);
	}

	/**
	 * When the buffer holds tokens, their code points are joined into one sequence token, which is
	 * returned, and the buffer then holds only the given token (or nothing for null). Example:
	 * buffer [A, B] with token C returns a sequence "AB" and leaves [C]. With an empty buffer, a
	 * copy of the token is returned and the token is also buffered.
	 */
	private EmojiToken flushBufferWith(EmojiToken token) {
		CharSequence seq = null;
		if (buffer.size() > 0) {
			seq = bufferToString();
			buffer.clear();
		}
		if (null != token) {
			buffer.add(token);
		}

		return (null != seq) ? EmojiToken.fromSequence(seq, 0) : EmojiToken.fromToken(token);
	}

	private static boolean isZwjSpecialRange(int codep) {
		// Inclusive range 0x1000 to 0x1020, plus the single value 0x103F.
		return (codep >= 0x1000 && codep <= 0x1020) || 0x103F == codep;
	}

	private static boolean isJoinerCandidate(int codep) {
		return isZwjSpecialRange(codep) || isEmojiCodePoint(codep);
	}

	@Override
	public CharSequence getText() {
		return bufferToString();
	}

	@Override
	public EmojiToken process(ArrayList<EmojiToken> all, EmojiToken token) {
		int cp = token.codePoint;
		// After a joiner candidate, the earlier buffer is flushed and returned, and a new buffer
		// starts as [0x200B, 0x1031]. Example: buffer [0x1000] with 0x1031 returns the sequence
		// for 0x1000 and leaves [0x200B, 0x1031].
		if (0x1031 == cp) {
			EmojiToken prev = peekLast();
			if (null == prev) {
				buffer.add(token);
				token = EmojiToken.fromToken(token);
			} else if (isJoinerCandidate(prev.codePoint)) {
				EmojiToken ret = flushBufferWith(null);
				buffer.add(EmojiToken.fromCodePoint(0x200B, 0, -1, -1, false));
				buffer.add(token);
				token = ret;
			} else {
				token = flushBufferWith(token);
			}
		} else if (isZwjSpecialRange(cp)) {
			EmojiToken prev = peekLast();
			if (null == prev) {
				buffer.add(token);
				token = EmojiToken.fromToken(token);
			} else if (0x1031 == prev.codePoint) {
				int blen = buffer.size();
				// No 0x200B sits right before the pending 0x1031. If any earlier token is in the
				// special range, the buffer is flushed; otherwise the incoming token is swapped in
				// front of the 0x1031.
				if (blen < 2 || buffer.get(blen - 2).codePoint != 0x200B) {
					boolean looksLikeADog = false;
					for (int i = blen - 2; i >= 0; --i) {
						EmojiToken tok = buffer.get(i);
						int codepoint = tok.codePoint;
						if (isZwjSpecialRange(codepoint)) {
							looksLikeADog = true;
							break;
						}
					}

					if (looksLikeADog) {
						token = flushBufferWith(token);
					} else {
						// move the pending U+1031 behind the incoming character
						buffer.remove(blen - 1);
						buffer.add(token);
						buffer.add(prev);
						token = EmojiToken.fromToken(token);
					}
				} else {
					// Removing the higher index first keeps blen - 2 valid. Example: [0x200B,
					// 0x1031] followed by 0x1000 becomes [0x1000, 0x1031], so the placeholder is
					// dropped.
					buffer.remove(blen - 1);
					buffer.remove(blen - 2);
					buffer.add(token);
					buffer.add(prev);
					token = EmojiToken.fromToken(token);
				}
			} else {
				token = flushBufferWith(token);
			}
		} else if (isEmojiCodePoint(cp)) {
			EmojiToken prev = peekLast();
			if (null == prev) {
				buffer.add(token);
				token = EmojiToken.fromToken(token);
			} else if (0x1031 == prev.codePoint) {
				// This is the reverse of the special-range case: the swap in front of the trailing
				// 0x1031 happens only when an earlier token is in the special range, and otherwise
				// the buffer is flushed.
				boolean looksLikeADog = false;
				int blen = buffer.size();
				for (int i = blen - 2; i >= 0; --i) {
					EmojiToken tok = buffer.get(i);
					int codepoint = tok.codePoint;
					if (isZwjSpecialRange(codepoint)) {
						looksLikeADog = true;
						break;
					}
				}
				if (looksLikeADog) {
					buffer.remove(blen - 1);
					buffer.add(token);
					buffer.add(prev);
					token = EmojiToken.fromToken(token);
				} else {
					token = flushBufferWith(token);
				}
			} else {
				token = flushBufferWith(token);
			}
		} else {
			// A keyCode -5 token removes from the buffer instead of adding to it, and it returns
			// early whenever something was removed.
			if (-5 == token.keyCode) {
				EmojiToken prev = peekLast();
				int blen = buffer.size();
				if (null == prev) {

				} else if (0x1031 == prev.codePoint) {
					boolean wasTwin = false;
					// When the last token is 0x1031, the order of checks is as follows. If it is
					// alone, the buffer is cleared. If 0x200B precedes it, both are removed. If a
					// joiner candidate precedes it, that candidate is removed and the 0x1031 stays
					// last. Otherwise the 0x1031 itself is removed.
					if (blen <= 1) {
						buffer.clear();
						wasTwin = true;
					} else if (buffer.get(blen - 2).codePoint == 0x200B) {
						buffer.remove(blen - 1);
						buffer.remove(blen - 2);
						wasTwin = true;
					} else if (isJoinerCandidate(buffer.get(blen - 2).codePoint)) {
						buffer.remove(blen - 2);
						wasTwin = true;
					} else {
						buffer.remove(blen - 1);
						wasTwin = true;
					}
					if (wasTwin) {
						token = EmojiToken.fromToken(token);
						return token;
					}
				} else if (blen > 0) {
					buffer.remove(blen - 1);
					token = EmojiToken.fromToken(token);
					return token;
				}
			}

			// Any other token, including a keyCode -5 token that met an empty buffer, is appended
			// and the whole buffer is emitted as one sequence, leaving the buffer empty. With an
			// empty buffer the original token is returned as is.
			if (buffer.size() > 0) {
				buffer.add(token);
				token = flushBufferWith(null);
			}
		}
		return token;
	}


	@Override
	public void reset() {
		buffer.clear();
	}
}
