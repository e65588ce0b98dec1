package net.selvarel;

/** One step of the bitsliced network: works on the shared CipherState words. */
interface Permutation {
    void permute(byte[] input, byte[] output);
}
