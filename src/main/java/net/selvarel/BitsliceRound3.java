/*
 * Evaluates a fixed Boolean circuit over the fields of one CipherState. permute is a straight run
 * of 1000 assignments that use only AND, AND-NOT, OR and XOR, with no branches, loops or calls.
 * The constructor binds the state object, and each permute call reads and rewrites its slice
 * fields, so every bit position of those fields goes through the same circuit independently of the
 * others. Many fields are reused as scratch and overwritten several times, while others take in a
 * new term by XOR, so both the statement order and the field values present on entry decide the
 * result.
 */
package net.selvarel;

/**
 * One step of the bitsliced cipher circuit. It updates the shared state in place;
 * the byte arrays are not read or written.
 */

final class BitsliceRound3 implements Permutation {
    /**
     * The single CipherState that every permute call works on. Assigning it stores the reference,
     * not a copy, so any other holder of the same object sees each field change as soon as it is
     * made. The shown code sets it only in the constructor.
     */
    private CipherState state;
    
    /**
     * Keeps the given state without checking it. A null argument is accepted here and only shows
     * up as a NullPointerException at the first field access inside permute. Several instances
     * built on one CipherState all act on the same fields.
     */
    BitsliceRound3(final CipherState state) {
        this.state = state;
    }
    
    /**
     * Runs the whole circuit once per call. Statements of the form x = y ^ x, such as those for
     * slice21 or slice11, combine a new value with what the field held on entry. A second call
     * therefore applies the circuit again to the already updated fields instead of reproducing the
     * first result. Scratch fields such as slice109 or slice66 keep a value only until their next
     * assignment, so no statement may be moved past a later write to a field it reads.
     */
    @Override
    public final void permute(byte input[], byte output[]) {
        
        // The opening group draws only on slice28, slice42, slice48 and slice95, plus the entry
        // value of slice139. With slice28 = 1100 and slice42 = 1010 in the low four bits, this
        // AND-NOT gives 0100, which the next step XORs into slice139.
        state.slice109 = state.slice28 & ~ state.slice42;
        
        state.slice139 = state.slice109 ^ state.slice139;
        
        // slice109 is reused as soon as slice139 has consumed its first value. The new value built
        // here stays untouched until slice35 masks it further down, after slice35 has been
        // updated.
        state.slice109 = state.slice48 | state.slice42;
        
        // This is one of three reads of slice95 in this group, and there is a fourth when slice85
        // is built from slice35. All of them must come before slice95 is rewritten as slice139 XOR
        // (slice35 OR slice95), or they would see the wrong value.
        state.slice109 = state.slice95 ^ state.slice109;
        
        state.slice81 = state.slice42 ^ state.slice28;
        
        // slice132 becomes the XOR of all three inputs. With slice42 = 1010, slice28 = 1100 and
        // slice48 = 0110, slice81 is 0110 and slice132 is 0000. slice132 later takes in slice35 by
        // XOR and is read once more before being replaced by slice126 AND-NOT slice11.
        state.slice132 = state.slice81 ^ state.slice48;
        
        state.slice71 = state.slice81 & ~ state.slice48;
        
        // slice130 is the shared term for the next six steps. It then stays unchanged until
        // slice131 is rebuilt from it and until it is ORed with slice35 on the way to the slice16
        // update.
        state.slice130 = state.slice42 & state.slice28;
        
        // Together with the next step this leaves slice131 = slice130 AND slice48. Masking slice48
        // out and then XORing the unmasked value back keeps exactly the bits where slice48 is set.
        // For example, slice130 = 1000 and slice48 = 1010 give 0000 and then 1000.
        state.slice131 = state.slice130 & ~ state.slice48;
        
        state.slice131 = state.slice130 ^ state.slice131;
        
        // slice148 and slice103 start from the same OR. Only slice148 is mixed with slice95 here.
        // slice103 keeps the raw OR until it is combined with slice35 and slice71.
        state.slice148 = state.slice48 | state.slice130;
        
        state.slice148 = state.slice95 ^ state.slice148;
        
        state.slice103 = state.slice48 | state.slice130;
        
        // Because slice130 has bits only where slice28 has them, this reduces to slice28 AND-NOT
        // slice42. With slice28 = 1100 and slice42 = 1010, slice130 is 1000 and slice96 is 0100.
        state.slice96 = state.slice28 & ~ state.slice130;
        
        state.slice61 = state.slice48 | state.slice96;
        
        state.slice61 = state.slice95 ^ state.slice61;
        
        // slice153 and slice120 share the term slice130 AND-NOT slice48 but XOR it onto different
        // bases, slice42 and slice28.
        state.slice153 = state.slice130 & ~ state.slice48;
        
        state.slice153 = state.slice42 ^ state.slice153;
        
        state.slice120 = state.slice130 & ~ state.slice48;
        
        state.slice120 = state.slice28 ^ state.slice120;
        
        // This group reads slice76 and slice66 as they stood on entry before it overwrites them,
        // so their earlier contents feed into the slice21 update. slice66 ends as slice76 XOR
        // (slice46 AND-NOT (slice92 XOR (slice32 OR old slice66))).
        state.slice76 = state.slice76 & ~ state.slice32;
        
        state.slice76 = state.slice91 ^ state.slice76;
        
        state.slice66 = state.slice32 | state.slice66;
        
        state.slice66 = state.slice92 ^ state.slice66;
        
        state.slice66 = state.slice46 & ~ state.slice66;
        
        state.slice66 = state.slice76 ^ state.slice66;
        
        // slice21 gets its first XOR update here. The updated value then serves as a mask in many
        // later steps, among them slice85, slice64, slice103, slice148 and slice131, and it takes
        // in one more XOR near the end of the method.
        state.slice21 = state.slice66 ^ state.slice21;
        
        state.slice66 = state.slice25 & state.slice32;
        
        state.slice66 = state.slice11 ^ state.slice66;
        
        // The XOR ripples through slice124, slice67 and slice78 into slice23. Tracing it, slice23
        // ends as its old value XOR the old slice78, slice67 and slice124 and the new slice66. The
        // three fields in between are overwritten right after, so their chained values matter only
        // through slice23.
        state.slice124 = state.slice66 ^ state.slice124;
        
        state.slice67 = state.slice124 ^ state.slice67;
        
        state.slice78 = state.slice67 ^ state.slice78;
        
        state.slice23 = state.slice78 ^ state.slice23;
        
        state.slice78 = state.slice24 & ~ state.slice23;
        
        state.slice67 = state.slice23 | state.slice24;
        
        // Together with the next XOR this yields slice23 AND-NOT slice24. For example, slice23 =
        // 1010 and slice24 = 0110 give the OR 1110, and XORing slice24 leaves 1000. slice31 and
        // slice22 then mask it further.
        state.slice124 = state.slice23 | state.slice24;
        
        state.slice124 = state.slice24 ^ state.slice124;
        
        state.slice124 = state.slice31 & ~ state.slice124;
        
        state.slice124 = state.slice124 & ~ state.slice22;
        
        // slice98 keeps its old bits and gains those of slice23. Further down it takes in the
        // slice145 chain by XOR, and then it feeds the update of slice8.
        state.slice98 = state.slice23 | state.slice98;
        
        // slice108 starts from its entry value. The XOR ripple carries the new slice108 into
        // slice123 and then into slice51, so slice51 gains the old slice123 XOR the new slice108
        // before slice123 is overwritten.
        state.slice108 = state.slice108 & ~ state.slice32;
        
        state.slice108 = state.slice145 ^ state.slice108;
        
        state.slice123 = state.slice108 ^ state.slice123;
        
        state.slice51 = state.slice123 ^ state.slice51;
        
        // From here to the slice145 chain, slice123 holds slice51 AND slice39. Several expressions
        // below depend on that value.
        state.slice123 = state.slice51 & state.slice39;
        
        state.slice138 = state.slice123 ^ state.slice138;
        
        state.slice138 = state.slice138 | state.slice14;
        
        state.slice138 = state.slice51 ^ state.slice138;
        
        // These two steps give slice123 AND-NOT slice31. For example, slice123 = 1100 and slice31
        // = 1010 give the AND 1000, and XORing it back leaves 0100.
        state.slice108 = state.slice31 & state.slice123;
        
        state.slice108 = state.slice123 ^ state.slice108;
        
        state.slice94 = state.slice108 ^ state.slice94;
        
        state.slice94 = state.slice23 | state.slice94;
        
        // Since slice123 is slice51 AND slice39, this equals slice39 AND-NOT slice51. With slice51
        // = 1100 and slice39 = 1010, slice123 is 1000 and the result is 0010. slice145 and slice66
        // both start as slice31 AND-NOT this value and are reshaped separately.
        state.slice108 = state.slice39 & ~ state.slice123;
        
        state.slice145 = state.slice31 & ~ state.slice108;
        
        state.slice66 = state.slice31 & ~ state.slice108;
        
        state.slice66 = state.slice14 & ~ state.slice66;
        
        state.slice76 = state.slice108 ^ state.slice31;
        
        state.slice92 = state.slice39 & ~ state.slice51;
        
        state.slice92 = state.slice31 & state.slice92;
        
        state.slice91 = state.slice14 & ~ state.slice92;
        
        // slice110 takes in slice51 by XOR and builds slice68. Only after that is it replaced by
        // slice31 AND slice51. slice68 then waits, unchanged, until the slice115 chain is XORed
        // into it just before slice20 is updated.
        state.slice110 = state.slice51 ^ state.slice110;
        
        state.slice68 = state.slice110 | state.slice14;
        
        state.slice68 = state.slice23 | state.slice68;
        
        state.slice68 = state.slice110 ^ state.slice68;
        
        state.slice68 = state.slice45 | state.slice68;
        
        state.slice110 = state.slice31 & state.slice51;
        
        state.slice50 = state.slice110 & ~ state.slice14;
        
        state.slice115 = state.slice51 & ~ state.slice39;
        
        state.slice144 = state.slice115 ^ state.slice144;
        
        state.slice115 = state.slice14 & state.slice144;
        
        state.slice115 = state.slice23 | state.slice115;
        
        // slice129 is read three times below: once while slice60 is updated, and once each in the
        // slice91 and slice115 chains.
        state.slice129 = state.slice51 | state.slice39;
        
        state.slice60 = state.slice129 ^ state.slice60;
        
        state.slice66 = state.slice60 ^ state.slice66;
        
        state.slice94 = state.slice66 ^ state.slice94;
        
        state.slice91 = state.slice129 ^ state.slice91;
        
        state.slice91 = state.slice91 & ~ state.slice23;
        
        state.slice66 = state.slice14 & ~ state.slice51;
        
        // slice60 is rewritten to slice51 XOR slice39 only after its XOR-updated value has gone
        // into slice66. From here on the slice75, slice134, slice145 and slice135 steps read this
        // XOR.
        state.slice60 = state.slice51 ^ state.slice39;
        
        // Each AND or AND-NOT in this chain narrows the running value, and each XOR brings in one
        // more term. The last OR with slice45 and the XOR with slice94 come before the value is
        // folded into slice97. Reordering the masks would change which terms they guard.
        state.slice75 = state.slice31 & state.slice60;
        
        state.slice75 = state.slice108 ^ state.slice75;
        
        state.slice75 = state.slice14 & ~ state.slice75;
        
        state.slice75 = state.slice110 ^ state.slice75;
        
        state.slice75 = state.slice75 & ~ state.slice23;
        
        state.slice75 = state.slice50 ^ state.slice75;
        
        state.slice75 = state.slice45 | state.slice75;
        
        state.slice75 = state.slice94 ^ state.slice75;
        
        state.slice97 = state.slice75 ^ state.slice97;
        
        state.slice134 = state.slice60 ^ state.slice134;
        
        state.slice134 = state.slice134 ^ state.slice14;
        
        // slice145 still holds slice31 AND-NOT slice108 from above. It is XORed with slice60,
        // masked by slice14 and combined with slice76 before it reaches slice98.
        state.slice145 = state.slice60 ^ state.slice145;
        
        state.slice145 = state.slice145 & ~ state.slice14;
        
        state.slice145 = state.slice76 ^ state.slice145;
        
        state.slice98 = state.slice145 ^ state.slice98;
        
        state.slice145 = state.slice14 & state.slice60;
        
        state.slice145 = state.slice76 ^ state.slice145;
        
        state.slice91 = state.slice145 ^ state.slice91;
        
        state.slice145 = state.slice31 & state.slice60;
        
        state.slice145 = state.slice123 ^ state.slice145;
        
        state.slice145 = state.slice145 | state.slice14;
        
        state.slice145 = state.slice144 ^ state.slice145;
        
        state.slice115 = state.slice145 ^ state.slice115;
        
        state.slice115 = state.slice115 & ~ state.slice45;
        
        state.slice115 = state.slice98 ^ state.slice115;
        
        state.slice8 = state.slice115 ^ state.slice8;
        
        state.slice115 = state.slice31 & ~ state.slice60;
        
        state.slice115 = state.slice129 ^ state.slice115;
        
        state.slice115 = state.slice115 | state.slice14;
        
        state.slice115 = state.slice92 ^ state.slice115;
        
        state.slice115 = state.slice115 & ~ state.slice23;
        
        state.slice115 = state.slice134 ^ state.slice115;
        
        state.slice68 = state.slice115 ^ state.slice68;
        
        state.slice20 = state.slice68 ^ state.slice20;
        
        state.slice135 = state.slice60 ^ state.slice135;
        
        state.slice66 = state.slice135 ^ state.slice66;
        
        state.slice66 = state.slice23 | state.slice66;
        
        state.slice66 = state.slice138 ^ state.slice66;
        
        state.slice66 = state.slice66 | state.slice45;
        
        state.slice66 = state.slice91 ^ state.slice66;
        
        state.slice34 = state.slice66 ^ state.slice34;
        
        // slice66 takes slice15 OR the updated slice34. It is not assigned again until the slice41
        // block XORs slice53 into it, so no step between those points may use slice66 as scratch.
        state.slice66 = state.slice15 | state.slice34;
        
        // slice44 is updated here. It then acts as the selector for the slice64, slice140,
        // slice122, slice85, slice99, slice102 and slice106 steps and is XORed into slice139. This
        // lasts until slice44 itself is rewritten as slice72 AND slice44.
        state.slice53 = state.slice121 | state.slice53;
        
        state.slice53 = state.slice0 ^ state.slice53;
        
        state.slice44 = state.slice53 ^ state.slice44;
        
        state.slice64 = state.slice64 & state.slice44;
        
        state.slice64 = state.slice114 ^ state.slice64;
        
        state.slice140 = state.slice44 & ~ state.slice140;
        
        state.slice140 = state.slice113 ^ state.slice140;
        
        state.slice140 = state.slice140 & ~ state.slice79;
        
        state.slice122 = state.slice44 & ~ state.slice122;
        
        state.slice122 = state.slice143 ^ state.slice122;
        
        state.slice85 = state.slice44 & ~ state.slice85;
        
        state.slice85 = state.slice105 ^ state.slice85;
        
        state.slice85 = state.slice79 | state.slice85;
        
        state.slice85 = state.slice64 ^ state.slice85;
        
        // slice35 takes its first XOR update. The long stretch that follows masks with this value,
        // and slice35 is updated once more late in the method.
        state.slice35 = state.slice85 ^ state.slice35;
        
        // slice95 is still the value set in the opening group here; it is replaced only after the
        // slice137 and slice61 steps further on.
        state.slice85 = state.slice35 | state.slice95;
        
        state.slice85 = state.slice146 ^ state.slice85;
        
        state.slice85 = state.slice21 & ~ state.slice85;
        
        // This adds slice35 by XOR to the three-input XOR from the opening group. The result is
        // read once, into slice131, before slice132 is replaced.
        state.slice132 = state.slice132 ^ state.slice35;
        
        state.slice146 = state.slice35 & ~ state.slice137;
        
        state.slice146 = state.slice131 ^ state.slice146;
        
        state.slice64 = state.slice146 & state.slice21;
        
        state.slice64 = state.slice146 ^ state.slice64;
        
        state.slice64 = state.slice55 & ~ state.slice64;
        
        state.slice103 = state.slice35 | state.slice103;
        
        state.slice103 = state.slice71 ^ state.slice103;
        
        state.slice103 = state.slice21 & state.slice103;
        
        state.slice148 = state.slice148 & ~ state.slice35;
        
        state.slice148 = state.slice82 ^ state.slice148;
        
        state.slice148 = state.slice21 & ~ state.slice148;
        
        state.slice109 = state.slice35 & ~ state.slice109;
        
        state.slice109 = state.slice137 ^ state.slice109;
        
        state.slice148 = state.slice109 ^ state.slice148;
        
        state.slice147 = state.slice147 & ~ state.slice35;
        
        state.slice147 = state.slice48 ^ state.slice147;
        
        state.slice85 = state.slice147 ^ state.slice85;
        
        state.slice85 = state.slice55 & state.slice85;
        
        state.slice131 = state.slice131 & ~ state.slice35;
        
        state.slice131 = state.slice130 ^ state.slice131;
        
        state.slice131 = state.slice21 & ~ state.slice131;
        
        state.slice131 = state.slice132 ^ state.slice131;
        
        state.slice85 = state.slice131 ^ state.slice85;
        
        // slice11 takes in the slice85 chain here. Right after, it is paired with slice126 to
        // build several scratch values.
        state.slice11 = state.slice85 ^ state.slice11;
        
        // slice85, slice131 and slice147 receive the same OR as separate starting points, because
        // each is reshaped differently later. slice85 keeps this value until slice4 has been
        // updated.
        state.slice85 = state.slice126 | state.slice11;
        
        state.slice131 = state.slice126 | state.slice11;
        
        state.slice132 = state.slice126 & ~ state.slice11;
        
        state.slice147 = state.slice126 | state.slice11;
        
        // Together with the next XOR this leaves slice11 AND-NOT slice126. For example, slice11 =
        // 1100 and slice126 = 1010 give the OR 1110, and XORing slice126 gives 0100.
        state.slice109 = state.slice11 | state.slice126;
        
        state.slice109 = state.slice126 ^ state.slice109;
        
        // slice139 still holds its opening-group value at this point, so the order matters:
        // slice139 is reassigned from slice18 only a few steps later.
        state.slice95 = state.slice35 | state.slice95;
        
        state.slice95 = state.slice139 ^ state.slice95;
        
        state.slice61 = state.slice35 | state.slice61;
        
        state.slice61 = state.slice137 ^ state.slice61;
        
        state.slice103 = state.slice61 ^ state.slice103;
        
        state.slice61 = state.slice18 & ~ state.slice35;
        
        state.slice137 = state.slice137 & ~ state.slice35;
        
        state.slice137 = state.slice153 ^ state.slice137;
        
        state.slice153 = state.slice35 | state.slice7;
        
        state.slice139 = state.slice18 & state.slice153;
        
        state.slice82 = state.slice18 & state.slice153;
        
        // Masking slice7 out of slice35 OR slice7 leaves slice35 AND-NOT slice7. For example, 1100
        // and 1010 give 1110 and then 0100. slice139 and slice82 took the unmasked value first, so
        // this masking has to come after them.
        state.slice153 = state.slice153 & ~ state.slice7;
        
        state.slice139 = state.slice153 ^ state.slice139;
        
        state.slice139 = state.slice28 & ~ state.slice139;
        
        state.slice153 = state.slice18 & ~ state.slice35;
        
        state.slice146 = state.slice18 & state.slice35;
        
        state.slice105 = state.slice7 & ~ state.slice35;
        
        state.slice82 = state.slice105 ^ state.slice82;
        
        state.slice93 = state.slice82 ^ state.slice93;
        
        state.slice93 = state.slice77 & state.slice93;
        
        state.slice105 = state.slice18 & state.slice105;
        
        state.slice105 = state.slice7 ^ state.slice105;
        
        state.slice82 = state.slice35 & state.slice7;
        
        state.slice146 = state.slice82 ^ state.slice146;
        
        state.slice146 = state.slice28 & ~ state.slice146;
        
        state.slice146 = state.slice105 ^ state.slice146;
        
        state.slice143 = state.slice18 & state.slice82;
        
        state.slice143 = state.slice28 & ~ state.slice143;
        
        state.slice143 = state.slice111 ^ state.slice143;
        
        state.slice93 = state.slice143 ^ state.slice93;
        
        // slice143 must read slice93 before the next step narrows slice93 to slice112 AND slice93.
        // In the opposite order slice143 would reduce to slice112 alone, since (slice112 AND x) OR
        // slice112 equals slice112.
        state.slice143 = state.slice93 | state.slice112;
        
        state.slice93 = state.slice112 & state.slice93;
        
        state.slice111 = state.slice18 & ~ state.slice82;
        
        state.slice111 = state.slice28 & ~ state.slice111;
        
        state.slice113 = state.slice18 & ~ state.slice82;
        
        state.slice113 = state.slice35 ^ state.slice113;
        
        state.slice88 = state.slice113 ^ state.slice88;
        
        state.slice88 = state.slice77 & ~ state.slice88;
        
        state.slice153 = state.slice82 ^ state.slice153;
        
        state.slice113 = state.slice28 & state.slice153;
        
        state.slice113 = state.slice105 ^ state.slice113;
        
        state.slice113 = state.slice77 & ~ state.slice113;
        
        state.slice153 = state.slice28 & state.slice153;
        
        state.slice82 = state.slice7 & ~ state.slice82;
        
        state.slice61 = state.slice82 ^ state.slice61;
        
        state.slice153 = state.slice61 ^ state.slice153;
        
        state.slice153 = state.slice77 & ~ state.slice153;
        
        state.slice153 = state.slice146 ^ state.slice153;
        
        state.slice82 = state.slice18 & ~ state.slice82;
        
        state.slice82 = state.slice35 ^ state.slice82;
        
        state.slice139 = state.slice82 ^ state.slice139;
        
        state.slice88 = state.slice139 ^ state.slice88;
        
        // After this, slice139 holds the masked result XOR slice44. It becomes a frequent mask in
        // the slice4 block below.
        state.slice139 = state.slice88 | state.slice112;
        
        state.slice139 = state.slice153 ^ state.slice139;
        
        state.slice139 = state.slice139 ^ state.slice44;
        
        state.slice147 = state.slice139 & ~ state.slice147;
        
        state.slice88 = state.slice112 & state.slice88;
        
        state.slice88 = state.slice153 ^ state.slice88;
        
        // slice32 is updated here. The slice88 value built next from slice109 and the new slice32
        // stays untouched until the slice25 block XORs into it.
        state.slice32 = state.slice88 ^ state.slice32;
        
        state.slice88 = state.slice109 & ~ state.slice32;
        
        state.slice111 = state.slice82 ^ state.slice111;
        
        state.slice113 = state.slice111 ^ state.slice113;
        
        state.slice93 = state.slice113 ^ state.slice93;
        
        state.slice47 = state.slice93 ^ state.slice47;
        
        state.slice143 = state.slice113 ^ state.slice143;
        
        state.slice56 = state.slice143 ^ state.slice56;
        
        // Together with the next step this forms slice56 OR slice8, because slice56 AND-NOT slice8
        // shares no bits with slice8. For example, slice56 = 1100 and slice8 = 1010 give 0100 and
        // then 1110.
        state.slice143 = state.slice56 & ~ state.slice8;
        
        state.slice143 = state.slice8 ^ state.slice143;
        
        state.slice113 = state.slice56 & state.slice8;
        
        state.slice81 = state.slice35 | state.slice81;
        
        state.slice81 = state.slice120 ^ state.slice81;
        
        state.slice81 = state.slice21 & ~ state.slice81;
        
        state.slice81 = state.slice137 ^ state.slice81;
        
        state.slice64 = state.slice81 ^ state.slice64;
        
        state.slice10 = state.slice64 ^ state.slice10;
        
        state.slice90 = state.slice35 | state.slice90;
        
        state.slice90 = state.slice71 ^ state.slice90;
        
        state.slice90 = state.slice21 & ~ state.slice90;
        
        state.slice90 = state.slice96 ^ state.slice90;
        
        state.slice90 = state.slice55 & ~ state.slice90;
        
        state.slice90 = state.slice103 ^ state.slice90;
        
        state.slice6 = state.slice90 ^ state.slice6;
        
        // From slice6 and slice1 this block derives the basic two-input forms. slice90 is the AND.
        // slice96 and slice93 both equal slice6 AND-NOT slice1. slice103 and slice64 both equal
        // slice1 AND-NOT slice6. slice137 is the XOR and slice120 the OR. With slice6 = 1100 and
        // slice1 = 1010 these are 1000, 0100, 0010, 0110 and 1110.
        state.slice90 = state.slice6 & state.slice1;
        
        state.slice103 = state.slice1 & ~ state.slice90;
        
        state.slice96 = state.slice6 & ~ state.slice1;
        
        state.slice71 = state.slice96 & ~ state.slice34;
        
        state.slice64 = state.slice1 & ~ state.slice6;
        
        state.slice81 = state.slice34 & state.slice64;
        
        state.slice137 = state.slice6 ^ state.slice1;
        
        state.slice120 = state.slice1 | state.slice6;
        
        state.slice93 = state.slice120 & ~ state.slice1;
        
        // slice130 still holds slice42 AND slice28 from the opening group. slice95 here is the
        // value rebuilt from slice139, and slice148 is the value the slice21 mask produced.
        state.slice130 = state.slice35 | state.slice130;
        
        state.slice130 = state.slice104 ^ state.slice130;
        
        state.slice130 = state.slice130 & state.slice21;
        
        state.slice130 = state.slice95 ^ state.slice130;
        
        state.slice130 = state.slice130 & state.slice55;
        
        state.slice130 = state.slice148 ^ state.slice130;
        
        state.slice16 = state.slice130 ^ state.slice16;
        
        state.slice99 = state.slice44 & ~ state.slice99;
        
        state.slice99 = state.slice12 ^ state.slice99;
        
        state.slice99 = state.slice79 | state.slice99;
        
        state.slice102 = state.slice44 & state.slice102;
        
        state.slice102 = state.slice101 ^ state.slice102;
        
        state.slice140 = state.slice102 ^ state.slice140;
        
        state.slice19 = state.slice140 ^ state.slice19;
        
        // slice140 is reused as slice19 XOR slice37. It builds slice65 and slice95 before being
        // overwritten by the slice55 chain.
        state.slice140 = state.slice19 ^ state.slice37;
        
        state.slice102 = state.slice140 & state.slice29;
        
        state.slice102 = state.slice141 ^ state.slice102;
        
        state.slice65 = state.slice102 ^ state.slice65;
        
        state.slice102 = state.slice19 & ~ state.slice55;
        
        state.slice141 = state.slice55 | state.slice102;
        
        state.slice141 = state.slice141 & ~ state.slice37;
        
        state.slice101 = state.slice102 & ~ state.slice37;
        
        state.slice101 = state.slice102 ^ state.slice101;
        
        state.slice101 = state.slice101 & state.slice29;
        
        state.slice12 = state.slice102 ^ state.slice37;
        
        state.slice12 = state.slice29 & state.slice12;
        
        state.slice102 = state.slice37 | state.slice102;
        
        state.slice130 = state.slice19 ^ state.slice55;
        
        state.slice127 = state.slice130 ^ state.slice127;
        
        state.slice148 = state.slice19 & ~ state.slice37;
        
        state.slice62 = state.slice148 ^ state.slice62;
        
        state.slice62 = state.slice62 & ~ state.slice13;
        
        state.slice148 = state.slice19 & ~ state.slice37;
        
        state.slice148 = state.slice130 ^ state.slice148;
        
        state.slice148 = state.slice148 & state.slice29;
        
        state.slice148 = state.slice141 ^ state.slice148;
        
        state.slice148 = state.slice13 | state.slice148;
        
        state.slice141 = state.slice19 | state.slice55;
        
        state.slice95 = state.slice29 & ~ state.slice141;
        
        state.slice95 = state.slice140 ^ state.slice95;
        
        state.slice73 = state.slice95 ^ state.slice73;
        
        state.slice141 = state.slice37 | state.slice141;
        
        state.slice141 = state.slice19 ^ state.slice141;
        
        state.slice95 = state.slice55 & ~ state.slice19;
        
        state.slice140 = state.slice55 & ~ state.slice95;
        
        state.slice140 = state.slice37 | state.slice140;
        
        state.slice140 = state.slice95 ^ state.slice140;
        
        state.slice140 = state.slice29 & state.slice140;
        
        state.slice140 = state.slice130 ^ state.slice140;
        
        state.slice149 = state.slice140 ^ state.slice149;
        
        state.slice70 = state.slice95 ^ state.slice70;
        
        state.slice70 = state.slice70 & ~ state.slice13;
        
        state.slice70 = state.slice101 ^ state.slice70;
        
        state.slice70 = state.slice21 & ~ state.slice70;
        
        state.slice70 = state.slice73 ^ state.slice70;
        
        state.slice30 = state.slice70 ^ state.slice30;
        
        // These two steps give slice30 AND slice16. slice70 is slice30 AND-NOT slice16, and
        // removing those bits from slice30 leaves the common bits. For example, slice30 = 1100 and
        // slice16 = 1010 give 0100 and then 1000. slice70 itself is kept until the slice4 block
        // reads it.
        state.slice70 = state.slice30 & ~ state.slice16;
        
        state.slice73 = state.slice30 & ~ state.slice70;
        
        state.slice101 = state.slice8 | state.slice30;
        
        state.slice140 = state.slice30 & state.slice16;
        
        state.slice130 = state.slice140 & state.slice8;
        
        state.slice104 = state.slice16 | state.slice30;
        
        state.slice111 = state.slice16 & ~ state.slice30;
        
        // Because slice111 is slice16 AND-NOT slice30, ORing slice30 gives slice16 OR slice30.
        // This is the same value slice104 took two steps earlier.
        state.slice82 = state.slice111 | state.slice30;
        
        state.slice153 = state.slice16 ^ state.slice30;
        
        state.slice146 = state.slice8 | state.slice153;
        
        state.slice95 = state.slice37 | state.slice95;
        
        state.slice12 = state.slice95 ^ state.slice12;
        
        state.slice133 = state.slice12 ^ state.slice133;
        
        state.slice133 = state.slice21 & state.slice133;
        
        state.slice133 = state.slice149 ^ state.slice133;
        
        state.slice46 = state.slice133 ^ state.slice46;
        
        state.slice133 = state.slice19 & state.slice55;
        
        state.slice102 = state.slice133 ^ state.slice102;
        
        state.slice102 = state.slice29 | state.slice102;
        
        state.slice102 = state.slice119 ^ state.slice102;
        
        state.slice86 = state.slice102 ^ state.slice86;
        
        state.slice86 = state.slice86 & state.slice21;
        
        state.slice86 = state.slice65 ^ state.slice86;
        
        state.slice27 = state.slice86 ^ state.slice27;
        
        state.slice86 = state.slice27 | state.slice15;
        
        state.slice86 = state.slice34 & ~ state.slice86;
        
        state.slice65 = state.slice27 | state.slice34;
        
        state.slice102 = state.slice27 | state.slice15;
        
        // slice149 and slice119 receive the same masked value, and slice12 gets the unmasked term.
        // The slice41 and slice54 blocks reshape each of them separately.
        state.slice119 = state.slice15 & ~ state.slice27;
        
        state.slice149 = state.slice119 & ~ state.slice34;
        
        state.slice119 = state.slice119 & ~ state.slice34;
        
        state.slice12 = state.slice15 & ~ state.slice27;
        
        state.slice133 = state.slice133 & ~ state.slice37;
        
        state.slice95 = state.slice133 & state.slice29;
        
        state.slice95 = state.slice127 ^ state.slice95;
        
        state.slice62 = state.slice95 ^ state.slice62;
        
        state.slice62 = state.slice21 & ~ state.slice62;
        
        state.slice133 = state.slice29 & ~ state.slice133;
        
        state.slice133 = state.slice141 ^ state.slice133;
        
        state.slice148 = state.slice133 ^ state.slice148;
        
        state.slice62 = state.slice148 ^ state.slice62;
        
        state.slice49 = state.slice62 ^ state.slice49;
        
        state.slice62 = state.slice49 & ~ state.slice8;
        
        state.slice106 = state.slice44 & ~ state.slice106;
        
        state.slice106 = state.slice87 ^ state.slice106;
        
        state.slice99 = state.slice106 ^ state.slice99;
        
        // slice2 is updated here. It then serves as the main mask in every step up to the slice40
        // and slice36 updates.
        state.slice2 = state.slice99 ^ state.slice2;
        
        state.slice99 = state.slice14 & ~ state.slice2;
        
        state.slice99 = state.slice125 ^ state.slice99;
        
        state.slice99 = state.slice99 & ~ state.slice5;
        
        state.slice151 = state.slice2 | state.slice151;
        
        state.slice151 = state.slice83 ^ state.slice151;
        
        state.slice151 = state.slice151 ^ state.slice5;
        
        state.slice106 = state.slice84 & ~ state.slice2;
        
        state.slice106 = state.slice107 ^ state.slice106;
        
        state.slice87 = state.slice2 | state.slice83;
        
        state.slice87 = state.slice14 ^ state.slice87;
        
        state.slice100 = state.slice87 ^ state.slice100;
        
        state.slice87 = state.slice33 & ~ state.slice2;
        
        state.slice87 = state.slice84 ^ state.slice87;
        
        state.slice87 = state.slice87 & state.slice5;
        
        state.slice148 = state.slice2 | state.slice33;
        
        state.slice148 = state.slice83 ^ state.slice148;
        
        state.slice148 = state.slice5 | state.slice148;
        
        state.slice133 = state.slice2 | state.slice33;
        
        state.slice141 = state.slice107 ^ state.slice2;
        
        state.slice141 = state.slice5 & ~ state.slice141;
        
        state.slice141 = state.slice133 ^ state.slice141;
        
        state.slice141 = state.slice51 | state.slice141;
        
        state.slice133 = state.slice14 & ~ state.slice2;
        
        state.slice133 = state.slice5 | state.slice133;
        
        state.slice95 = state.slice125 & ~ state.slice2;
        
        // These two steps leave slice125 AND slice2, because XORing back the AND-NOT term keeps
        // only the bits shared with slice2. slice125 itself is read once more and is then
        // rewritten as slice125 AND-NOT slice2.
        state.slice95 = state.slice125 ^ state.slice95;
        
        state.slice117 = state.slice95 ^ state.slice117;
        
        state.slice117 = state.slice51 | state.slice117;
        
        state.slice99 = state.slice95 ^ state.slice99;
        
        state.slice99 = state.slice51 | state.slice99;
        
        state.slice87 = state.slice95 ^ state.slice87;
        
        state.slice87 = state.slice87 & ~ state.slice51;
        
        state.slice87 = state.slice2 ^ state.slice87;
        
        state.slice87 = state.slice26 & ~ state.slice87;
        
        state.slice150 = state.slice95 ^ state.slice150;
        
        state.slice95 = state.slice5 | state.slice2;
        
        state.slice141 = state.slice95 ^ state.slice141;
        
        state.slice141 = state.slice26 & ~ state.slice141;
        
        state.slice95 = state.slice107 & ~ state.slice2;
        
        state.slice95 = state.slice33 ^ state.slice95;
        
        state.slice95 = state.slice95 & state.slice5;
        
        state.slice95 = state.slice33 ^ state.slice95;
        
        state.slice95 = state.slice51 | state.slice95;
        
        state.slice127 = state.slice2 | state.slice83;
        
        state.slice125 = state.slice125 & ~ state.slice2;
        
        state.slice125 = state.slice84 ^ state.slice125;
        
        state.slice69 = state.slice125 ^ state.slice69;
        
        state.slice69 = state.slice69 & ~ state.slice51;
        
        state.slice69 = state.slice151 ^ state.slice69;
        
        state.slice151 = state.slice116 & ~ state.slice2;
        
        state.slice151 = state.slice14 ^ state.slice151;
        
        state.slice151 = state.slice151 & state.slice5;
        
        state.slice151 = state.slice127 ^ state.slice151;
        
        state.slice117 = state.slice151 ^ state.slice117;
        
        state.slice107 = state.slice107 & ~ state.slice2;
        
        state.slice107 = state.slice83 ^ state.slice107;
        
        state.slice83 = state.slice5 & ~ state.slice107;
        
        state.slice83 = state.slice106 ^ state.slice83;
        
        state.slice95 = state.slice83 ^ state.slice95;
        
        state.slice141 = state.slice95 ^ state.slice141;
        
        // slice40 takes in the slice141 chain. slice36 takes in the slice87 chain a few steps
        // later, just before the slice4 update.
        state.slice40 = state.slice141 ^ state.slice40;
        
        state.slice133 = state.slice107 ^ state.slice133;
        
        state.slice99 = state.slice133 ^ state.slice99;
        
        state.slice87 = state.slice99 ^ state.slice87;
        
        state.slice36 = state.slice87 ^ state.slice36;
        
        state.slice152 = state.slice2 | state.slice152;
        
        state.slice152 = state.slice116 ^ state.slice152;
        
        state.slice148 = state.slice152 ^ state.slice148;
        
        state.slice148 = state.slice148 & ~ state.slice51;
        
        state.slice148 = state.slice150 ^ state.slice148;
        
        state.slice148 = state.slice26 & ~ state.slice148;
        
        state.slice148 = state.slice117 ^ state.slice148;
        
        state.slice4 = state.slice148 ^ state.slice4;
        
        // slice148 first holds slice11 OR slice4. It is XORed into slice85, which still holds
        // slice126 OR slice11, and is then widened by slice126 and slice139. That ordering keeps
        // the slice85 read before slice148 is widened.
        state.slice148 = state.slice11 | state.slice4;
        
        state.slice85 = state.slice148 ^ state.slice85;
        
        state.slice147 = state.slice85 ^ state.slice147;
        
        state.slice147 = state.slice30 & ~ state.slice147;
        
        state.slice148 = state.slice126 | state.slice148;
        
        state.slice148 = state.slice139 | state.slice148;
        
        state.slice82 = state.slice4 & state.slice82;
        
        state.slice82 = state.slice30 ^ state.slice82;
        
        state.slice117 = state.slice126 | state.slice4;
        
        state.slice150 = state.slice4 & state.slice111;
        
        // slice116 = slice11 XOR slice4 is read by several of the following steps, in both masked
        // and unmasked forms, before it is reused as scratch.
        state.slice116 = state.slice11 ^ state.slice4;
        
        state.slice87 = state.slice139 | state.slice116;
        
        state.slice99 = state.slice116 & ~ state.slice126;
        
        state.slice99 = state.slice11 ^ state.slice99;
        
        state.slice133 = state.slice116 ^ state.slice126;
        
        state.slice107 = state.slice116 & ~ state.slice126;
        
        state.slice141 = state.slice4 & state.slice30;
        
        state.slice141 = state.slice8 | state.slice141;
        
        state.slice141 = state.slice82 ^ state.slice141;
        
        state.slice82 = state.slice11 & ~ state.slice4;
        
        state.slice95 = state.slice82 & ~ state.slice126;
        
        state.slice95 = state.slice95 & ~ state.slice139;
        
        state.slice148 = state.slice82 ^ state.slice148;
        
        state.slice148 = state.slice30 & ~ state.slice148;
        
        state.slice83 = state.slice82 | state.slice4;
        
        state.slice106 = state.slice83 ^ state.slice126;
        
        state.slice95 = state.slice106 ^ state.slice95;
        
        state.slice82 = state.slice82 & ~ state.slice139;
        
        state.slice82 = state.slice85 ^ state.slice82;
        
        state.slice82 = state.slice30 & state.slice82;
        
        state.slice82 = state.slice95 ^ state.slice82;
        
        state.slice95 = state.slice4 & state.slice11;
        
        state.slice85 = state.slice95 & ~ state.slice139;
        
        state.slice85 = state.slice99 ^ state.slice85;
        
        state.slice85 = state.slice30 & ~ state.slice85;
        
        state.slice106 = state.slice95 & ~ state.slice126;
        
        state.slice106 = state.slice95 ^ state.slice106;
        
        state.slice87 = state.slice106 ^ state.slice87;
        
        state.slice87 = state.slice30 & ~ state.slice87;
        
        state.slice106 = state.slice106 & ~ state.slice139;
        
        state.slice106 = state.slice117 ^ state.slice106;
        
        state.slice85 = state.slice106 ^ state.slice85;
        
        state.slice95 = state.slice139 | state.slice95;
        
        state.slice95 = state.slice133 ^ state.slice95;
        
        state.slice148 = state.slice95 ^ state.slice148;
        
        state.slice95 = state.slice153 ^ state.slice4;
        
        state.slice133 = state.slice4 & ~ state.slice111;
        
        state.slice133 = state.slice140 ^ state.slice133;
        
        state.slice106 = state.slice4 & state.slice140;
        
        state.slice146 = state.slice106 ^ state.slice146;
        
        state.slice106 = state.slice4 & ~ state.slice126;
        
        state.slice131 = state.slice4 ^ state.slice131;
        
        state.slice117 = state.slice139 & ~ state.slice131;
        
        state.slice117 = state.slice99 ^ state.slice117;
        
        state.slice87 = state.slice117 ^ state.slice87;
        
        state.slice117 = state.slice4 & ~ state.slice153;
        
        state.slice117 = state.slice153 ^ state.slice117;
        
        state.slice104 = state.slice4 & ~ state.slice104;
        
        state.slice104 = state.slice111 ^ state.slice104;
        
        // Together with the next step this gives slice4 AND slice11, because removing slice4
        // AND-NOT slice11 from slice4 leaves the shared bits. For example, slice4 = 1100 and
        // slice11 = 1010 give 0100 and then 1000.
        state.slice99 = state.slice4 & ~ state.slice11;
        
        state.slice151 = state.slice4 & ~ state.slice99;
        
        state.slice127 = state.slice126 | state.slice151;
        
        state.slice127 = state.slice116 ^ state.slice127;
        
        state.slice127 = state.slice127 & ~ state.slice139;
        
        state.slice127 = state.slice131 ^ state.slice127;
        
        state.slice147 = state.slice127 ^ state.slice147;
        
        state.slice107 = state.slice151 ^ state.slice107;
        
        state.slice106 = state.slice151 ^ state.slice106;
        
        state.slice151 = state.slice99 & ~ state.slice126;
        
        state.slice151 = state.slice99 ^ state.slice151;
        
        state.slice127 = state.slice30 & ~ state.slice151;
        
        state.slice131 = state.slice126 | state.slice99;
        
        state.slice131 = state.slice99 ^ state.slice131;
        
        state.slice131 = state.slice139 & ~ state.slice131;
        
        state.slice131 = state.slice116 ^ state.slice131;
        
        state.slice127 = state.slice131 ^ state.slice127;
        
        state.slice131 = state.slice139 | state.slice99;
        
        state.slice131 = state.slice106 ^ state.slice131;
        
        state.slice131 = state.slice30 & state.slice131;
        
        state.slice131 = state.slice151 ^ state.slice131;
        
        state.slice99 = state.slice126 | state.slice99;
        
        state.slice99 = state.slice83 ^ state.slice99;
        
        state.slice99 = state.slice139 | state.slice99;
        
        state.slice99 = state.slice107 ^ state.slice99;
        
        state.slice99 = state.slice99 ^ state.slice30;
        
        // slice70 still holds slice30 AND-NOT slice16 from its assignment after the slice30
        // update. It is read twice here before being rebuilt as slice30 XOR (slice4 AND slice70).
        state.slice107 = state.slice4 & ~ state.slice70;
        
        state.slice107 = state.slice73 ^ state.slice107;
        
        state.slice83 = state.slice8 | state.slice107;
        
        state.slice83 = state.slice104 ^ state.slice83;
        
        state.slice107 = state.slice8 | state.slice107;
        
        state.slice107 = state.slice70 ^ state.slice107;
        
        state.slice104 = state.slice4 & ~ state.slice30;
        
        state.slice104 = state.slice111 ^ state.slice104;
        
        state.slice104 = state.slice8 | state.slice104;
        
        state.slice104 = state.slice133 ^ state.slice104;
        
        state.slice73 = state.slice4 & ~ state.slice73;
        
        state.slice73 = state.slice153 ^ state.slice73;
        
        state.slice73 = state.slice8 | state.slice73;
        
        state.slice73 = state.slice150 ^ state.slice73;
        
        // These two steps give slice30 OR slice4, because slice4 AND-NOT slice30 shares no bits
        // with slice30. For example, 1010 and 1100 give 0100 and then 1110.
        state.slice150 = state.slice4 & ~ state.slice30;
        
        state.slice150 = state.slice30 ^ state.slice150;
        
        state.slice153 = state.slice150 & ~ state.slice8;
        
        state.slice153 = state.slice4 ^ state.slice153;
        
        state.slice150 = state.slice8 | state.slice150;
        
        state.slice70 = state.slice4 & state.slice70;
        
        state.slice70 = state.slice30 ^ state.slice70;
        
        state.slice150 = state.slice70 ^ state.slice150;
        
        state.slice133 = state.slice8 | state.slice70;
        
        state.slice133 = state.slice95 ^ state.slice133;
        
        state.slice111 = state.slice4 & ~ state.slice30;
        
        state.slice111 = state.slice8 | state.slice111;
        
        state.slice111 = state.slice117 ^ state.slice111;
        
        state.slice140 = state.slice4 & state.slice140;
        
        state.slice140 = state.slice16 ^ state.slice140;
        
        state.slice140 = state.slice8 & state.slice140;
        
        state.slice140 = state.slice95 ^ state.slice140;
        
        state.slice80 = state.slice152 ^ state.slice80;
        
        state.slice80 = state.slice51 | state.slice80;
        
        state.slice80 = state.slice100 ^ state.slice80;
        
        state.slice80 = state.slice80 & state.slice26;
        
        state.slice80 = state.slice69 ^ state.slice80;
        
        state.slice41 = state.slice80 ^ state.slice41;
        
        // slice41 has just been updated. slice80 and slice69 are its two one-sided differences
        // with slice15, and they start the slice27 and slice34 masking below.
        state.slice80 = state.slice41 & ~ state.slice15;
        
        state.slice69 = state.slice15 & ~ state.slice41;
        
        state.slice100 = state.slice69 & ~ state.slice27;
        
        state.slice100 = state.slice69 ^ state.slice100;
        
        state.slice100 = state.slice100 & ~ state.slice34;
        
        state.slice69 = state.slice69 & ~ state.slice27;
        
        state.slice69 = state.slice80 ^ state.slice69;
        
        state.slice152 = state.slice69 & ~ state.slice34;
        
        state.slice69 = state.slice69 & ~ state.slice34;
        
        state.slice95 = state.slice41 ^ state.slice15;
        
        state.slice117 = state.slice95 & ~ state.slice27;
        
        // Together with the next step this leaves slice15 AND-NOT slice41, which is the same bits
        // slice69 first held. For example, slice41 = 1100 and slice15 = 1010 give 1000 and then
        // 0010.
        state.slice151 = state.slice41 & state.slice15;
        
        state.slice106 = state.slice15 & ~ state.slice151;
        
        state.slice65 = state.slice106 ^ state.slice65;
        
        state.slice116 = state.slice27 | state.slice106;
        
        state.slice116 = state.slice80 ^ state.slice116;
        
        state.slice116 = state.slice116 ^ state.slice34;
        
        state.slice102 = state.slice106 ^ state.slice102;
        
        state.slice125 = state.slice102 & ~ state.slice34;
        
        state.slice69 = state.slice102 ^ state.slice69;
        
        state.slice12 = state.slice151 ^ state.slice12;
        
        state.slice149 = state.slice12 ^ state.slice149;
        
        state.slice84 = state.slice151 & ~ state.slice27;
        
        state.slice84 = state.slice84 & ~ state.slice34;
        
        state.slice84 = state.slice106 ^ state.slice84;
        
        state.slice106 = state.slice27 | state.slice151;
        
        state.slice61 = state.slice15 | state.slice41;
        
        state.slice105 = state.slice61 & ~ state.slice27;
        
        // These two steps give slice27 AND-NOT slice61 before slice34 is XORed in. For example,
        // slice27 = 1100 and slice61 = 1010 give 1110 and then 0100.
        state.slice114 = state.slice27 | state.slice61;
        
        state.slice114 = state.slice61 ^ state.slice114;
        
        state.slice114 = state.slice114 ^ state.slice34;
        
        state.slice53 = state.slice27 | state.slice61;
        
        state.slice53 = state.slice80 ^ state.slice53;
        
        // This reads the slice66 value set from slice15 OR slice34 long before. The result later
        // meets slice54 on its way to the slice13 update.
        state.slice66 = state.slice53 ^ state.slice66;
        
        state.slice53 = state.slice61 & ~ state.slice27;
        
        state.slice53 = state.slice151 ^ state.slice53;
        
        state.slice53 = state.slice53 & ~ state.slice34;
        
        state.slice80 = state.slice61 & ~ state.slice15;
        
        state.slice152 = state.slice80 ^ state.slice152;
        
        state.slice117 = state.slice80 ^ state.slice117;
        
        state.slice119 = state.slice117 ^ state.slice119;
        
        state.slice117 = state.slice34 & ~ state.slice117;
        
        state.slice117 = state.slice102 ^ state.slice117;
        
        state.slice102 = state.slice27 | state.slice80;
        
        state.slice102 = state.slice151 ^ state.slice102;
        
        state.slice125 = state.slice102 ^ state.slice125;
        
        state.slice105 = state.slice80 ^ state.slice105;
        
        state.slice105 = state.slice34 | state.slice105;
        
        state.slice105 = state.slice12 ^ state.slice105;
        
        state.slice61 = state.slice27 | state.slice61;
        
        state.slice61 = state.slice95 ^ state.slice61;
        
        state.slice53 = state.slice61 ^ state.slice53;
        
        // slice44 is rewritten only here, after its last use as a selector, and slice3 takes in
        // the result via slice79. From this point slice44 is scratch.
        state.slice44 = state.slice72 & state.slice44;
        
        state.slice44 = state.slice63 ^ state.slice44;
        
        state.slice79 = state.slice44 | state.slice79;
        
        state.slice79 = state.slice122 ^ state.slice79;
        
        state.slice3 = state.slice79 ^ state.slice3;
        
        // slice79 = slice24 AND slice3, and slice122 becomes slice24 AND-NOT slice3 before it is
        // widened by slice23 and masked by slice31.
        state.slice79 = state.slice24 & state.slice3;
        
        state.slice122 = state.slice24 & ~ state.slice79;
        
        state.slice122 = state.slice23 | state.slice122;
        
        state.slice122 = state.slice31 & state.slice122;
        
        state.slice67 = state.slice79 ^ state.slice67;
        
        state.slice67 = state.slice31 & ~ state.slice67;
        
        state.slice124 = state.slice67 ^ state.slice124;
        
        state.slice124 = state.slice57 | state.slice124;
        
        // Together with the next step this gives slice79 AND slice23. The next two steps both read
        // this slice67, first for slice79 and then for the new slice67, so the read into slice79
        // has to come first.
        state.slice67 = state.slice79 & ~ state.slice23;
        
        state.slice67 = state.slice79 ^ state.slice67;
        
        state.slice79 = state.slice31 & state.slice67;
        
        state.slice67 = state.slice31 & ~ state.slice67;
        
        state.slice44 = state.slice3 ^ state.slice24;
        
        state.slice63 = state.slice23 | state.slice44;
        
        state.slice72 = state.slice23 | state.slice44;
        
        state.slice72 = state.slice44 ^ state.slice72;
        
        state.slice72 = state.slice31 & ~ state.slice72;
        
        state.slice61 = state.slice44 & ~ state.slice23;
        
        state.slice61 = state.slice44 ^ state.slice61;
        
        state.slice79 = state.slice61 ^ state.slice79;
        
        state.slice122 = state.slice61 ^ state.slice122;
        
        state.slice78 = state.slice44 ^ state.slice78;
        
        state.slice72 = state.slice78 ^ state.slice72;
        
        state.slice72 = state.slice22 | state.slice72;
        
        state.slice72 = state.slice122 ^ state.slice72;
        
        state.slice72 = state.slice57 | state.slice72;
        
        state.slice122 = state.slice31 & state.slice78;
        
        state.slice78 = state.slice78 & ~ state.slice31;
        
        state.slice44 = state.slice23 | state.slice44;
        
        state.slice44 = state.slice3 ^ state.slice44;
        
        state.slice61 = state.slice3 & ~ state.slice24;
        
        state.slice61 = state.slice61 ^ state.slice23;
        
        state.slice78 = state.slice61 ^ state.slice78;
        
        state.slice95 = state.slice23 | state.slice3;
        
        state.slice95 = state.slice31 & ~ state.slice95;
        
        state.slice95 = state.slice44 ^ state.slice95;
        
        state.slice95 = state.slice95 & ~ state.slice22;
        
        // Together with the later masking of slice24 this leaves slice3 AND-NOT slice24. slice12
        // reads the unmasked OR in between.
        state.slice44 = state.slice3 | state.slice24;
        
        state.slice12 = state.slice31 & state.slice44;
        
        state.slice12 = state.slice61 ^ state.slice12;
        
        state.slice95 = state.slice12 ^ state.slice95;
        
        state.slice44 = state.slice44 & ~ state.slice24;
        
        state.slice122 = state.slice44 ^ state.slice122;
        
        state.slice122 = state.slice22 | state.slice122;
        
        state.slice122 = state.slice79 ^ state.slice122;
        
        state.slice122 = state.slice57 & state.slice122;
        
        state.slice59 = state.slice3 | state.slice59;
        
        state.slice59 = state.slice89 ^ state.slice59;
        
        state.slice54 = state.slice59 ^ state.slice54;
        
        // slice54 has just been updated. slice59 is reused as slice36 OR slice54, and the block
        // below pairs slice54 with slice10 and masks its results with slice47.
        state.slice59 = state.slice36 | state.slice54;
        
        state.slice119 = state.slice54 & ~ state.slice119;
        
        state.slice119 = state.slice69 ^ state.slice119;
        
        state.slice65 = state.slice54 & state.slice65;
        
        state.slice65 = state.slice100 ^ state.slice65;
        
        state.slice65 = state.slice65 | state.slice47;
        
        // slice69 becomes slice10 OR slice54, because slice100 holds exactly the slice54 bits that
        // slice10 lacks.
        state.slice100 = state.slice54 & ~ state.slice10;
        
        state.slice69 = state.slice10 | state.slice100;
        
        state.slice86 = state.slice54 & ~ state.slice86;
        
        state.slice86 = state.slice125 ^ state.slice86;
        
        state.slice106 = state.slice54 & ~ state.slice106;
        
        state.slice106 = state.slice152 ^ state.slice106;
        
        state.slice106 = state.slice47 | state.slice106;
        
        state.slice152 = state.slice10 | state.slice54;
        
        state.slice84 = state.slice54 & state.slice84;
        
        state.slice84 = state.slice116 ^ state.slice84;
        
        state.slice65 = state.slice84 ^ state.slice65;
        
        state.slice14 = state.slice65 ^ state.slice14;
        
        state.slice53 = state.slice54 & ~ state.slice53;
        
        state.slice53 = state.slice117 ^ state.slice53;
        
        state.slice106 = state.slice53 ^ state.slice106;
        
        state.slice106 = state.slice106 ^ state.slice24;
        
        state.slice53 = state.slice54 & state.slice10;
        
        // slice84 reduces to slice10 AND slice54, the same bits slice53 took one step earlier. For
        // example, slice10 = 1100 and slice54 = 1010 give slice117 = 0100 and slice84 = 1000.
        state.slice117 = state.slice10 & ~ state.slice54;
        
        state.slice65 = state.slice36 & ~ state.slice117;
        
        state.slice84 = state.slice10 & ~ state.slice117;
        
        state.slice66 = state.slice54 & state.slice66;
        
        state.slice66 = state.slice114 ^ state.slice66;
        
        state.slice66 = state.slice47 | state.slice66;
        
        state.slice66 = state.slice86 ^ state.slice66;
        
        state.slice13 = state.slice66 ^ state.slice13;
        
        state.slice149 = state.slice54 & state.slice149;
        
        state.slice149 = state.slice105 ^ state.slice149;
        
        state.slice149 = state.slice149 & ~ state.slice47;
        
        state.slice149 = state.slice119 ^ state.slice149;
        
        state.slice7 = state.slice149 ^ state.slice7;
        
        state.slice149 = state.slice54 ^ state.slice10;
        
        state.slice118 = state.slice3 | state.slice118;
        
        state.slice118 = state.slice74 ^ state.slice118;
        
        state.slice9 = state.slice118 ^ state.slice9;
        
        state.slice118 = state.slice3 & ~ state.slice23;
        
        state.slice118 = state.slice24 ^ state.slice118;
        
        state.slice67 = state.slice118 ^ state.slice67;
        
        state.slice118 = state.slice23 | state.slice3;
        
        state.slice118 = state.slice3 ^ state.slice118;
        
        state.slice74 = state.slice31 & ~ state.slice118;
        
        state.slice74 = state.slice63 ^ state.slice74;
        
        state.slice74 = state.slice22 | state.slice74;
        
        state.slice128 = state.slice3 | state.slice128;
        
        state.slice128 = state.slice142 ^ state.slice128;
        
        state.slice17 = state.slice128 ^ state.slice17;
        
        state.slice141 = state.slice17 & state.slice141;
        
        state.slice141 = state.slice107 ^ state.slice141;
        
        state.slice141 = state.slice56 & state.slice141;
        
        state.slice146 = state.slice17 & state.slice146;
        
        state.slice146 = state.slice73 ^ state.slice146;
        
        state.slice146 = state.slice146 | state.slice56;
        
        state.slice70 = state.slice17 & state.slice70;
        
        state.slice70 = state.slice130 ^ state.slice70;
        
        state.slice70 = state.slice56 | state.slice70;
        
        state.slice111 = state.slice17 & state.slice111;
        
        state.slice111 = state.slice83 ^ state.slice111;
        
        state.slice111 = state.slice111 & ~ state.slice56;
        
        state.slice150 = state.slice17 & state.slice150;
        
        state.slice150 = state.slice104 ^ state.slice150;
        
        state.slice70 = state.slice150 ^ state.slice70;
        
        state.slice39 = state.slice70 ^ state.slice39;
        
        state.slice153 = state.slice17 & ~ state.slice153;
        
        state.slice153 = state.slice133 ^ state.slice153;
        
        state.slice146 = state.slice153 ^ state.slice146;
        
        state.slice26 = state.slice146 ^ state.slice26;
        
        // Together with the next step this gives slice7 AND slice26. slice133, slice70 and
        // slice150 then form the OR, XOR and AND-NOT of the same two fields.
        state.slice146 = state.slice7 & ~ state.slice26;
        
        state.slice146 = state.slice7 ^ state.slice146;
        
        state.slice133 = state.slice26 | state.slice7;
        
        state.slice70 = state.slice7 ^ state.slice26;
        
        state.slice150 = state.slice7 & ~ state.slice26;
        
        state.slice141 = state.slice153 ^ state.slice141;
        
        state.slice29 = state.slice141 ^ state.slice29;
        
        state.slice101 = state.slice17 & state.slice101;
        
        state.slice101 = state.slice140 ^ state.slice101;
        
        state.slice111 = state.slice101 ^ state.slice111;
        
        state.slice77 = state.slice111 ^ state.slice77;
        
        state.slice111 = state.slice7 | state.slice77;
        
        state.slice101 = state.slice7 & ~ state.slice77;
        
        state.slice58 = state.slice58 & ~ state.slice3;
        
        state.slice58 = state.slice136 ^ state.slice58;
        
        state.slice52 = state.slice58 ^ state.slice52;
        
        state.slice58 = state.slice40 & state.slice52;
        
        // This block derives forms of slice32 and slice52. slice136 is the XOR, and slice141 and
        // slice83 are the two one-sided differences. slice153 is the OR, because adding slice32
        // AND-NOT slice52 to slice52 covers both. slice130 is the AND. For example, slice32 = 1100
        // and slice52 = 1010 give 0110, 0100, 0010, 1110 and 1000.
        state.slice136 = state.slice32 ^ state.slice52;
        
        state.slice140 = state.slice40 & state.slice136;
        
        state.slice141 = state.slice32 & ~ state.slice52;
        
        state.slice153 = state.slice52 | state.slice141;
        
        state.slice104 = state.slice32 | state.slice52;
        
        state.slice83 = state.slice52 & ~ state.slice32;
        
        state.slice130 = state.slice52 & ~ state.slice83;
        
        state.slice73 = state.slice46 & ~ state.slice83;
        
        state.slice107 = state.slice3 & ~ state.slice23;
        
        state.slice128 = state.slice107 & ~ state.slice31;
        
        state.slice128 = state.slice22 | state.slice128;
        
        state.slice128 = state.slice78 ^ state.slice128;
        
        state.slice124 = state.slice128 ^ state.slice124;
        
        state.slice38 = state.slice124 ^ state.slice38;
        
        state.slice131 = state.slice38 & ~ state.slice131;
        
        state.slice131 = state.slice127 ^ state.slice131;
        
        state.slice19 = state.slice131 ^ state.slice19;
        
        state.slice131 = state.slice19 & ~ state.slice13;
        
        state.slice127 = state.slice29 | state.slice19;
        
        state.slice124 = state.slice19 & state.slice13;
        
        state.slice82 = state.slice38 & ~ state.slice82;
        
        state.slice82 = state.slice147 ^ state.slice82;
        
        state.slice82 = state.slice82 ^ state.slice3;
        
        state.slice147 = state.slice82 & state.slice106;
        
        state.slice87 = state.slice38 & ~ state.slice87;
        
        state.slice87 = state.slice99 ^ state.slice87;
        
        state.slice35 = state.slice87 ^ state.slice35;
        
        state.slice87 = state.slice35 & ~ state.slice7;
        
        state.slice99 = state.slice7 | state.slice35;
        
        state.slice85 = state.slice38 & state.slice85;
        
        state.slice85 = state.slice148 ^ state.slice85;
        
        state.slice2 = state.slice85 ^ state.slice2;
        
        state.slice85 = state.slice2 & ~ state.slice26;
        
        state.slice148 = state.slice26 | state.slice2;
        
        state.slice107 = state.slice31 & state.slice107;
        
        state.slice107 = state.slice118 ^ state.slice107;
        
        state.slice107 = state.slice22 | state.slice107;
        
        state.slice107 = state.slice67 ^ state.slice107;
        
        state.slice122 = state.slice107 ^ state.slice122;
        
        state.slice25 = state.slice122 ^ state.slice25;
        
        // slice25 has just been updated. It is masked with slice104, slice52, slice32, slice83,
        // slice153 and slice126 in turn, with slice40 and slice46 as further masks.
        state.slice122 = state.slice25 & ~ state.slice104;
        
        state.slice122 = state.slice40 & state.slice122;
        
        state.slice67 = state.slice25 & ~ state.slice52;
        
        state.slice67 = state.slice40 | state.slice67;
        
        state.slice104 = state.slice104 ^ state.slice25;
        
        state.slice122 = state.slice104 ^ state.slice122;
        
        state.slice118 = state.slice25 & state.slice32;
        
        state.slice118 = state.slice52 ^ state.slice118;
        
        state.slice118 = state.slice40 & state.slice118;
        
        state.slice128 = state.slice25 & ~ state.slice83;
        
        state.slice128 = state.slice141 ^ state.slice128;
        
        state.slice78 = state.slice40 & state.slice128;
        
        state.slice78 = state.slice130 ^ state.slice78;
        
        state.slice142 = state.slice25 & state.slice153;
        
        state.slice142 = state.slice32 ^ state.slice142;
        
        state.slice58 = state.slice142 ^ state.slice58;
        
        state.slice58 = state.slice46 & state.slice58;
        
        state.slice142 = state.slice126 | state.slice25;
        
        state.slice63 = state.slice11 | state.slice142;
        
        state.slice142 = state.slice11 | state.slice142;
        
        state.slice142 = state.slice25 ^ state.slice142;
        
        state.slice119 = state.slice25 & ~ state.slice32;
        
        state.slice119 = state.slice136 ^ state.slice119;
        
        state.slice105 = state.slice40 & state.slice119;
        
        state.slice119 = state.slice119 & ~ state.slice40;
        
        state.slice66 = state.slice25 & ~ state.slice130;
        
        state.slice66 = state.slice52 ^ state.slice66;
        
        state.slice86 = state.slice25 & state.slice126;
        
        state.slice114 = state.slice86 & ~ state.slice32;
        
        state.slice114 = state.slice109 ^ state.slice114;
        
        state.slice114 = state.slice114 & ~ state.slice97;
        
        state.slice116 = state.slice86 & ~ state.slice11;
        
        state.slice125 = state.slice86 ^ state.slice11;
        
        state.slice125 = state.slice125 | state.slice32;
        
        state.slice125 = state.slice86 ^ state.slice125;
        
        state.slice125 = state.slice97 | state.slice125;
        
        state.slice89 = state.slice25 & ~ state.slice83;
        
        state.slice89 = state.slice83 ^ state.slice89;
        
        state.slice89 = state.slice89 & ~ state.slice40;
        
        state.slice89 = state.slice128 ^ state.slice89;
        
        state.slice73 = state.slice89 ^ state.slice73;
        
        state.slice89 = state.slice126 ^ state.slice25;
        
        state.slice63 = state.slice89 ^ state.slice63;
        
        state.slice128 = state.slice32 & state.slice63;
        
        state.slice128 = state.slice97 | state.slice128;
        
        state.slice63 = state.slice32 & ~ state.slice63;
        
        state.slice79 = state.slice11 | state.slice89;
        
        state.slice44 = state.slice79 | state.slice32;
        
        state.slice44 = state.slice142 ^ state.slice44;
        
        state.slice125 = state.slice44 ^ state.slice125;
        
        state.slice125 = state.slice9 & state.slice125;
        
        state.slice79 = state.slice79 & ~ state.slice32;
        
        state.slice44 = state.slice25 & ~ state.slice126;
        
        state.slice88 = state.slice44 ^ state.slice88;
        
        state.slice88 = state.slice88 & ~ state.slice97;
        
        state.slice142 = state.slice44 ^ state.slice11;
        
        state.slice44 = state.slice25 & ~ state.slice44;
        
        state.slice44 = state.slice11 | state.slice44;
        
        state.slice44 = state.slice86 ^ state.slice44;
        
        state.slice44 = state.slice32 & ~ state.slice44;
        
        state.slice44 = state.slice89 ^ state.slice44;
        
        state.slice12 = state.slice25 & state.slice83;
        
        state.slice12 = state.slice83 ^ state.slice12;
        
        state.slice12 = state.slice40 & ~ state.slice12;
        
        state.slice12 = state.slice104 ^ state.slice12;
        
        state.slice58 = state.slice12 ^ state.slice58;
        
        state.slice12 = state.slice25 & ~ state.slice32;
        
        state.slice12 = state.slice52 ^ state.slice12;
        
        state.slice119 = state.slice12 ^ state.slice119;
        
        state.slice119 = state.slice46 & ~ state.slice119;
        
        state.slice104 = state.slice40 & ~ state.slice12;
        
        state.slice104 = state.slice66 ^ state.slice104;
        
        state.slice104 = state.slice46 & state.slice104;
        
        state.slice66 = state.slice25 & ~ state.slice136;
        
        state.slice66 = state.slice136 ^ state.slice66;
        
        state.slice140 = state.slice66 ^ state.slice140;
        
        state.slice140 = state.slice46 & ~ state.slice140;
        
        state.slice140 = state.slice78 ^ state.slice140;
        
        state.slice140 = state.slice6 | state.slice140;
        
        state.slice66 = state.slice40 & ~ state.slice66;
        
        state.slice78 = state.slice25 & ~ state.slice141;
        
        state.slice78 = state.slice136 ^ state.slice78;
        
        state.slice78 = state.slice40 | state.slice78;
        
        state.slice78 = state.slice12 ^ state.slice78;
        
        state.slice104 = state.slice78 ^ state.slice104;
        
        state.slice140 = state.slice104 ^ state.slice140;
        
        state.slice21 = state.slice140 ^ state.slice21;
        
        state.slice127 = state.slice21 & state.slice127;
        
        state.slice140 = state.slice25 & ~ state.slice32;
        
        state.slice140 = state.slice130 ^ state.slice140;
        
        state.slice130 = state.slice40 & ~ state.slice140;
        
        state.slice130 = state.slice140 ^ state.slice130;
        
        state.slice140 = state.slice25 & state.slice52;
        
        state.slice140 = state.slice136 ^ state.slice140;
        
        state.slice136 = state.slice40 & state.slice140;
        
        state.slice136 = state.slice32 ^ state.slice136;
        
        state.slice136 = state.slice46 & state.slice136;
        
        state.slice136 = state.slice118 ^ state.slice136;
        
        state.slice136 = state.slice6 | state.slice136;
        
        state.slice67 = state.slice140 ^ state.slice67;
        
        state.slice119 = state.slice67 ^ state.slice119;
        
        state.slice136 = state.slice119 ^ state.slice136;
        
        state.slice18 = state.slice136 ^ state.slice18;
        
        // Together with the next step this gives slice35 AND slice18, because removing slice35
        // AND-NOT slice18 from slice35 leaves the common bits. For example, slice35 = 1100 and
        // slice18 = 1010 give 0100 and then 1000.
        state.slice136 = state.slice35 & ~ state.slice18;
        
        state.slice119 = state.slice35 & ~ state.slice136;
        
        state.slice99 = state.slice136 ^ state.slice99;
        
        state.slice99 = state.slice99 & ~ state.slice77;
        
        state.slice99 = state.slice18 ^ state.slice99;
        
        state.slice67 = state.slice7 | state.slice136;
        
        state.slice67 = state.slice35 ^ state.slice67;
        
        state.slice67 = state.slice77 | state.slice67;
        
        state.slice140 = state.slice7 | state.slice136;
        
        state.slice118 = state.slice136 & ~ state.slice7;
        
        state.slice104 = state.slice18 & ~ state.slice35;
        
        state.slice78 = state.slice7 | state.slice104;
        
        state.slice12 = state.slice7 | state.slice104;
        
        state.slice12 = state.slice119 ^ state.slice12;
        
        state.slice119 = state.slice35 | state.slice104;
        
        state.slice78 = state.slice119 ^ state.slice78;
        
        state.slice78 = state.slice77 | state.slice78;
        
        state.slice119 = state.slice119 & ~ state.slice7;
        
        state.slice119 = state.slice18 ^ state.slice119;
        
        state.slice78 = state.slice119 ^ state.slice78;
        
        state.slice104 = state.slice104 & ~ state.slice7;
        
        state.slice104 = state.slice136 ^ state.slice104;
        
        state.slice101 = state.slice104 ^ state.slice101;
        
        state.slice104 = state.slice35 | state.slice18;
        
        state.slice87 = state.slice104 ^ state.slice87;
        
        state.slice104 = state.slice77 & ~ state.slice87;
        
        state.slice104 = state.slice18 ^ state.slice104;
        
        state.slice67 = state.slice87 ^ state.slice67;
        
        state.slice87 = state.slice18 ^ state.slice7;
        
        state.slice136 = state.slice87 | state.slice77;
        
        state.slice136 = state.slice118 ^ state.slice136;
        
        state.slice87 = state.slice87 | state.slice77;
        
        state.slice87 = state.slice12 ^ state.slice87;
        
        state.slice12 = state.slice18 ^ state.slice35;
        
        state.slice140 = state.slice12 ^ state.slice140;
        
        state.slice111 = state.slice140 ^ state.slice111;
        
        state.slice140 = state.slice25 & state.slice153;
        
        state.slice66 = state.slice140 ^ state.slice66;
        
        state.slice66 = state.slice46 & state.slice66;
        
        state.slice66 = state.slice122 ^ state.slice66;
        
        state.slice66 = state.slice66 & ~ state.slice6;
        
        state.slice66 = state.slice73 ^ state.slice66;
        
        state.slice51 = state.slice66 ^ state.slice51;
        
        state.slice66 = state.slice51 & ~ state.slice39;
        
        state.slice73 = state.slice51 & ~ state.slice39;
        
        state.slice122 = state.slice51 & state.slice39;
        
        state.slice140 = state.slice51 & state.slice39;
        
        state.slice12 = state.slice51 & state.slice14;
        
        state.slice118 = state.slice39 ^ state.slice51;
        
        state.slice118 = state.slice14 & state.slice118;
        
        state.slice119 = state.slice51 & state.slice39;
        
        state.slice153 = state.slice25 & state.slice153;
        
        state.slice153 = state.slice141 ^ state.slice153;
        
        state.slice105 = state.slice153 ^ state.slice105;
        
        state.slice105 = state.slice46 & ~ state.slice105;
        
        state.slice105 = state.slice130 ^ state.slice105;
        
        state.slice105 = state.slice105 & ~ state.slice6;
        
        state.slice105 = state.slice58 ^ state.slice105;
        
        state.slice43 = state.slice105 ^ state.slice43;
        
        // slice58 becomes slice126 OR slice25, because slice105 holds exactly the slice126 bits
        // outside slice25. Three steps later it is masked by slice11 and slice32.
        state.slice105 = state.slice126 & ~ state.slice25;
        
        state.slice58 = state.slice105 | state.slice25;
        
        state.slice130 = state.slice58 & ~ state.slice11;
        
        state.slice130 = state.slice126 ^ state.slice130;
        
        state.slice79 = state.slice130 ^ state.slice79;
        
        state.slice128 = state.slice79 ^ state.slice128;
        
        state.slice125 = state.slice128 ^ state.slice125;
        
        // slice125 takes in slice23 by XOR after the slice128 chain. The next four steps pair the
        // result with slice106.
        state.slice125 = state.slice125 ^ state.slice23;
        
        // slice128 and slice153 both get slice106 OR slice125, and slice79 and slice141 both get
        // slice125 AND-NOT slice106.
        state.slice128 = state.slice106 | state.slice125;
        
        state.slice79 = state.slice125 & ~ state.slice106;
        
        state.slice153 = state.slice106 | state.slice125;
        
        state.slice141 = state.slice125 & ~ state.slice106;
        
        state.slice63 = state.slice130 ^ state.slice63;
        
        state.slice58 = state.slice58 & ~ state.slice11;
        
        state.slice58 = state.slice58 & ~ state.slice32;
        
        state.slice58 = state.slice116 ^ state.slice58;
        
        state.slice58 = state.slice9 & ~ state.slice58;
        
        state.slice132 = state.slice105 ^ state.slice132;
        
        state.slice132 = state.slice132 | state.slice32;
        
        state.slice132 = state.slice11 ^ state.slice132;
        
        state.slice132 = state.slice97 | state.slice132;
        
        state.slice116 = state.slice11 | state.slice105;
        
        state.slice116 = state.slice126 ^ state.slice116;
        
        state.slice83 = state.slice32 & state.slice116;
        
        state.slice83 = state.slice142 ^ state.slice83;
        
        state.slice83 = state.slice83 & ~ state.slice97;
        
        state.slice83 = state.slice44 ^ state.slice83;
        
        state.slice116 = state.slice116 & ~ state.slice32;
        
        state.slice116 = state.slice89 ^ state.slice116;
        
        state.slice132 = state.slice116 ^ state.slice132;
        
        state.slice116 = state.slice105 & ~ state.slice11;
        
        state.slice116 = state.slice105 ^ state.slice116;
        
        state.slice116 = state.slice32 & state.slice116;
        
        state.slice116 = state.slice109 ^ state.slice116;
        
        state.slice114 = state.slice116 ^ state.slice114;
        
        state.slice114 = state.slice9 & ~ state.slice114;
        
        state.slice114 = state.slice83 ^ state.slice114;
        
        state.slice37 = state.slice114 ^ state.slice37;
        
        // The closing steps leave slice114 and slice116 both equal to slice37 AND-NOT slice29,
        // slice109 and slice44 both equal to the AND, and slice83 equal to the XOR. With slice37 =
        // 1100 and slice29 = 1010 these are 0100, 1000 and 0110. Nothing later in the method reads
        // them, so they remain in the state when permute returns.
        state.slice114 = state.slice37 & ~ state.slice29;
        
        state.slice83 = state.slice29 ^ state.slice37;
        
        state.slice116 = state.slice37 & ~ state.slice29;
        
        state.slice109 = state.slice37 & state.slice29;
        
        state.slice44 = state.slice37 & state.slice29;
        
        // This is the final write of the call. slice61 ends as slice89 XOR (slice11 OR slice105),
        // using the slice89 and slice105 values built in the slice25 block.
        state.slice61 = state.slice11 | state.slice105;
        
        state.slice61 = state.slice89 ^ state.slice61;
    }
    
}
