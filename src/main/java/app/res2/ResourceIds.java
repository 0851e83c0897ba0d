/*
 * Holds two sets of fixed integer data that other code reads directly as static fields, since the
 * class has no methods: ATTR_* scalars valued from 0 to 70, and STYLEABLE_* int arrays of much
 * larger values. The scalars repeat across names and restart at 0 in several runs, so a value
 * alone often cannot tell which constant it came from. The arrays are built once, by the static
 * initializer, when the class is first initialized. The scalars are compile-time constants that
 * javac copies into the code that reads them.
 */
package app.res2;

// 获取属性定义 id
public final class ResourceIds {

	/**
	 * Compile-time constant: a class reading ATTR_A gets the literal 3 built into its own
	 * bytecode, so a changed value here reaches other classes only when they are recompiled too.
	 * Reading any ATTR_* field also does not initialize this class, so it does not by itself build
	 * the STYLEABLE_* arrays below.
	 */
	public static final int ATTR_A = 3;
	/**
	 * Same value as ATTR_A, and ATTR_A5 is 3 as well. javac rejects a switch that uses two of
	 * these as case labels, because the labels would be duplicates. A map keyed by value would
	 * fold them into one entry.
	 */
	public static final int ATTR_A0 = 3;
	/**
	 * Values in the digit 1 group do not follow the letters: ATTR_A1 is 1, ATTR_C1 is 0 and
	 * ATTR_D1 is 1 again. Alphabetical order of names says nothing about the order of their
	 * values.
	 */
	public static final int ATTR_A1 = 1;
	public static final int ATTR_A3 = 4;
	/**
	 * ATTR_A4 to ATTR_C4 count 0 to 2, then ATTR_F4 goes back to 0 and ATTR_G4 to ATTR_J4 count up
	 * from 1. Separate runs inside one suffix reuse the same small numbers.
	 */
	public static final int ATTR_A4 = 0;
	public static final int ATTR_A5 = 3;
	/**
	 * ATTR_A6 is 26 while the rest of the digit 6 group stays far lower (ATTR_C6 starts at 0).
	 * These fields therefore do not form a dense table indexed by letter.
	 */
	public static final int ATTR_A6 = 26;
	/**
	 * Uppercase part of a run that rises by one per letter, ATTR_A7 at 34 through ATTR_Y7 at 58.
	 * It carries on directly from ATTR_LOWER_Z7 at 33.
	 */
	public static final int ATTR_A7 = 34;
	public static final int ATTR_B = 4;
	public static final int ATTR_B0 = 4;
	/**
	 * ATTR_B3 is 6, one more than the 5 that would follow ATTR_A3 at 4, so this run has a gap at
	 * 5.
	 */
	public static final int ATTR_B3 = 6;
	public static final int ATTR_B4 = 1;
	public static final int ATTR_B5 = 4;
	public static final int ATTR_B7 = 35;
	public static final int ATTR_C = 5;
	public static final int ATTR_C0 = 5;
	public static final int ATTR_C1 = 0;
	public static final int ATTR_C3 = 7;
	public static final int ATTR_C4 = 2;
	public static final int ATTR_C5 = 5;
	/**
	 * ATTR_C6 opens a run that counts 0 to 10 up to ATTR_M6. After that, ATTR_N6 jumps to 12 and
	 * ATTR_O6 to 14, so 11 and 13 are not used in this run.
	 */
	public static final int ATTR_C6 = 0;
	public static final int ATTR_C7 = 36;
	public static final int ATTR_D = 6;
	/**
	 * The digit 0 group rises by exactly one per letter from ATTR_A0 (3) to ATTR_Z0 (28), so each
	 * value is the letter's alphabet position plus 2. For ATTR_D0 that gives 4 + 2 = 6.
	 */
	public static final int ATTR_D0 = 6;
	public static final int ATTR_D1 = 1;
	public static final int ATTR_D3 = 8;
	public static final int ATTR_D5 = 6;
	public static final int ATTR_D6 = 1;
	public static final int ATTR_D7 = 37;
	public static final int ATTR_E = 7;
	public static final int ATTR_E0 = 7;
	public static final int ATTR_E1 = 2;
	public static final int ATTR_E3 = 9;
	public static final int ATTR_E6 = 2;
	public static final int ATTR_E7 = 38;
	public static final int ATTR_F = 8;
	public static final int ATTR_F0 = 8;
	public static final int ATTR_F4 = 0;
	public static final int ATTR_F6 = 3;
	public static final int ATTR_F7 = 39;
	public static final int ATTR_G = 9;
	public static final int ATTR_G0 = 9;
	/**
	 * ATTR_G3 restarts at 0 after ATTR_E3 reached 9. This second run climbs to 9 again at ATTR_P3,
	 * and ATTR_R3 then starts a third run at 0.
	 */
	public static final int ATTR_G3 = 0;
	public static final int ATTR_G4 = 1;
	public static final int ATTR_G6 = 4;
	public static final int ATTR_G7 = 40;
	public static final int ATTR_H = 10;
	public static final int ATTR_H0 = 10;
	public static final int ATTR_H3 = 1;
	public static final int ATTR_H4 = 2;
	public static final int ATTR_H5 = 0;
	public static final int ATTR_H6 = 5;
	public static final int ATTR_H7 = 41;
	public static final int ATTR_I = 11;
	public static final int ATTR_I0 = 11;
	public static final int ATTR_I3 = 2;
	public static final int ATTR_I4 = 3;
	public static final int ATTR_I5 = 1;
	public static final int ATTR_I6 = 6;
	public static final int ATTR_I7 = 42;
	public static final int ATTR_J0 = 12;
	public static final int ATTR_J3 = 3;
	public static final int ATTR_J4 = 4;
	public static final int ATTR_J5 = 2;
	public static final int ATTR_J6 = 7;
	public static final int ATTR_J7 = 43;
	/**
	 * ATTR_K starts a second run of bare-letter names at 1 and rises to ATTR_R at 8, while ATTR_A
	 * to ATTR_I already cover 3 to 11. ATTR_V starts yet another run at 0, so ATTR_K and ATTR_W
	 * are both 1.
	 */
	public static final int ATTR_K = 1;
	public static final int ATTR_K0 = 13;
	public static final int ATTR_K3 = 4;
	public static final int ATTR_K5 = 3;
	public static final int ATTR_K6 = 8;
	public static final int ATTR_K7 = 44;
	public static final int ATTR_L = 2;
	public static final int ATTR_L0 = 14;
	public static final int ATTR_L3 = 5;
	public static final int ATTR_L5 = 4;
	public static final int ATTR_L6 = 9;
	public static final int ATTR_L7 = 45;
	public static final int ATTR_M = 3;
	public static final int ATTR_M0 = 15;
	public static final int ATTR_M3 = 6;
	public static final int ATTR_M5 = 5;
	public static final int ATTR_M6 = 10;
	public static final int ATTR_M7 = 46;
	public static final int ATTR_N = 4;
	public static final int ATTR_N0 = 16;
	public static final int ATTR_N3 = 7;
	public static final int ATTR_N5 = 6;
	public static final int ATTR_N6 = 12;
	public static final int ATTR_N7 = 47;
	public static final int ATTR_O = 5;
	public static final int ATTR_O0 = 17;
	public static final int ATTR_O3 = 8;
	public static final int ATTR_O5 = 7;
	public static final int ATTR_O6 = 14;
	public static final int ATTR_O7 = 48;
	public static final int ATTR_P = 6;
	public static final int ATTR_P0 = 18;
	public static final int ATTR_P3 = 9;
	public static final int ATTR_P5 = 8;
	public static final int ATTR_P7 = 49;
	public static final int ATTR_Q = 7;
	public static final int ATTR_Q0 = 19;
	/**
	 * ATTR_Q2 to ATTR_V2 count 0 to 5, and ATTR_X2 starts over at 0. ATTR_Q2 and ATTR_X2 therefore
	 * hold the same value.
	 */
	public static final int ATTR_Q2 = 0;
	public static final int ATTR_Q5 = 9;
	public static final int ATTR_Q6 = 0;
	public static final int ATTR_Q7 = 50;
	public static final int ATTR_R = 8;
	public static final int ATTR_R0 = 20;
	public static final int ATTR_R2 = 1;
	public static final int ATTR_R3 = 0;
	public static final int ATTR_R7 = 51;
	public static final int ATTR_S0 = 21;
	public static final int ATTR_S2 = 2;
	public static final int ATTR_S3 = 1;
	/**
	 * ATTR_S6 is 0, like ATTR_Q6. From here ATTR_T6 to ATTR_Z6 count 1 to 7, a third run of the
	 * digit 6 group that overlaps the values of the ATTR_C6 run.
	 */
	public static final int ATTR_S6 = 0;
	public static final int ATTR_S7 = 52;
	public static final int ATTR_T0 = 22;
	public static final int ATTR_T2 = 3;
	public static final int ATTR_T3 = 2;
	public static final int ATTR_T6 = 1;
	public static final int ATTR_T7 = 53;
	public static final int ATTR_U0 = 23;
	public static final int ATTR_U1 = 0;
	public static final int ATTR_U2 = 4;
	public static final int ATTR_U3 = 3;
	public static final int ATTR_U6 = 2;
	public static final int ATTR_U7 = 54;
	public static final int ATTR_V = 0;
	public static final int ATTR_V0 = 24;
	public static final int ATTR_V1 = 1;
	public static final int ATTR_V2 = 5;
	public static final int ATTR_V3 = 4;
	public static final int ATTR_V6 = 3;
	public static final int ATTR_V7 = 55;
	public static final int ATTR_W = 1;
	public static final int ATTR_W0 = 25;
	public static final int ATTR_W3 = 5;
	public static final int ATTR_W6 = 4;
	public static final int ATTR_W7 = 56;
	public static final int ATTR_X = 2;
	public static final int ATTR_X0 = 26;
	public static final int ATTR_X1 = 0;
	public static final int ATTR_X2 = 0;
	public static final int ATTR_X3 = 6;
	public static final int ATTR_X6 = 5;
	public static final int ATTR_X7 = 57;
	public static final int ATTR_Y = 3;
	public static final int ATTR_Y0 = 27;
	public static final int ATTR_Y1 = 1;
	public static final int ATTR_Y2 = 1;
	public static final int ATTR_Y3 = 7;
	public static final int ATTR_Y6 = 6;
	public static final int ATTR_Y7 = 58;
	public static final int ATTR_Z = 4;
	public static final int ATTR_Z0 = 28;
	public static final int ATTR_Z1 = 2;
	public static final int ATTR_Z2 = 2;
	/**
	 * ATTR_Z3 is 11, while the uppercase run from ATTR_R3 stops at 7 with ATTR_Y3. Its neighbours
	 * give no way to compute this value.
	 */
	public static final int ATTR_Z3 = 11;
	public static final int ATTR_Z6 = 7;
	/**
	 * ATTR_Z7 is 61, not the 59 that the run through ATTR_Y7 (58) would give, so 59 and 60 are
	 * skipped. ATTR_LOWER_A8 carries on from 62.
	 */
	public static final int ATTR_Z7 = 61;
	/**
	 * The lowercase digit 0 names count from 5 at ATTR_LOWER_A0 to 21 at ATTR_LOWER_Q0, and
	 * ATTR_LOWER_R0 then skips to 23. ATTR_LOWER_V0, ATTR_LOWER_Y0 and ATTR_LOWER_Z0 fall back to
	 * 3, 0 and 1.
	 */
	public static final int ATTR_LOWER_A0 = 5;
	/**
	 * Continues the uppercase digit 0 run: ATTR_Z0 is 28, so this name takes 29. The run rises to
	 * ATTR_LOWER_I1 at 37, then ATTR_LOWER_J1 jumps to 39.
	 */
	public static final int ATTR_LOWER_A1 = 29;
	public static final int ATTR_LOWER_A2 = 3;
	public static final int ATTR_LOWER_A3 = 3;
	public static final int ATTR_LOWER_A4 = 12;
	public static final int ATTR_LOWER_A6 = 0;
	/**
	 * Start of the longest rising run in the class: ATTR_LOWER_A7 at 8 up to ATTR_LOWER_Z7 at 33,
	 * then ATTR_A7 at 34 onward to ATTR_Y7 at 58.
	 */
	public static final int ATTR_LOWER_A7 = 8;
	/**
	 * Picks up after ATTR_Z7 (61) and rises to ATTR_LOWER_I8 at 70, the largest value of any
	 * ATTR_* constant. ATTR_LOWER_K8 then restarts at 0.
	 */
	public static final int ATTR_LOWER_A8 = 62;
	public static final int ATTR_LOWER_B0 = 6;
	public static final int ATTR_LOWER_B1 = 30;
	public static final int ATTR_LOWER_B2 = 4;
	public static final int ATTR_LOWER_B3 = 4;
	public static final int ATTR_LOWER_B6 = 1;
	public static final int ATTR_LOWER_B7 = 9;
	public static final int ATTR_LOWER_B8 = 63;
	public static final int ATTR_LOWER_C0 = 7;
	public static final int ATTR_LOWER_C1 = 31;
	public static final int ATTR_LOWER_C2 = 5;
	public static final int ATTR_LOWER_C3 = 5;
	public static final int ATTR_LOWER_C4 = 0;
	public static final int ATTR_LOWER_C6 = 2;
	public static final int ATTR_LOWER_C7 = 10;
	public static final int ATTR_LOWER_C8 = 64;
	public static final int ATTR_LOWER_D0 = 8;
	public static final int ATTR_LOWER_D1 = 32;
	public static final int ATTR_LOWER_D2 = 6;
	public static final int ATTR_LOWER_D3 = 6;
	public static final int ATTR_LOWER_D4 = 1;
	public static final int ATTR_LOWER_D5 = 0;
	public static final int ATTR_LOWER_D6 = 3;
	public static final int ATTR_LOWER_D7 = 11;
	public static final int ATTR_LOWER_D8 = 65;
	public static final int ATTR_LOWER_E0 = 9;
	public static final int ATTR_LOWER_E1 = 33;
	public static final int ATTR_LOWER_E2 = 7;
	public static final int ATTR_LOWER_E3 = 7;
	public static final int ATTR_LOWER_E4 = 2;
	public static final int ATTR_LOWER_E6 = 4;
	public static final int ATTR_LOWER_E7 = 12;
	public static final int ATTR_LOWER_E8 = 66;
	public static final int ATTR_LOWER_F0 = 10;
	public static final int ATTR_LOWER_F1 = 34;
	/**
	 * ATTR_LOWER_F2 jumps to 15 after ATTR_LOWER_E2 at 7, and ATTR_LOWER_K2 later jumps from 19 to
	 * 22. This run leaves 8 to 14 and 20 to 21 unassigned.
	 */
	public static final int ATTR_LOWER_F2 = 15;
	public static final int ATTR_LOWER_F3 = 8;
	public static final int ATTR_LOWER_F4 = 3;
	public static final int ATTR_LOWER_F6 = 5;
	public static final int ATTR_LOWER_F7 = 13;
	public static final int ATTR_LOWER_F8 = 67;
	public static final int ATTR_LOWER_G0 = 11;
	public static final int ATTR_LOWER_G1 = 35;
	public static final int ATTR_LOWER_G2 = 16;
	public static final int ATTR_LOWER_G3 = 9;
	public static final int ATTR_LOWER_G4 = 4;
	public static final int ATTR_LOWER_G6 = 6;
	public static final int ATTR_LOWER_G7 = 14;
	public static final int ATTR_LOWER_G8 = 68;
	public static final int ATTR_LOWER_H0 = 12;
	public static final int ATTR_LOWER_H1 = 36;
	public static final int ATTR_LOWER_H2 = 17;
	public static final int ATTR_LOWER_H3 = 10;
	public static final int ATTR_LOWER_H4 = 6;
	public static final int ATTR_LOWER_H6 = 7;
	public static final int ATTR_LOWER_H7 = 15;
	public static final int ATTR_LOWER_H8 = 69;
	public static final int ATTR_LOWER_I0 = 13;
	public static final int ATTR_LOWER_I1 = 37;
	public static final int ATTR_LOWER_I2 = 18;
	public static final int ATTR_LOWER_I3 = 11;
	public static final int ATTR_LOWER_I4 = 7;
	public static final int ATTR_LOWER_I6 = 8;
	public static final int ATTR_LOWER_I7 = 16;
	public static final int ATTR_LOWER_I8 = 70;
	public static final int ATTR_LOWER_J0 = 14;
	public static final int ATTR_LOWER_J1 = 39;
	public static final int ATTR_LOWER_J2 = 19;
	public static final int ATTR_LOWER_J3 = 12;
	public static final int ATTR_LOWER_J4 = 8;
	public static final int ATTR_LOWER_J5 = 0;
	public static final int ATTR_LOWER_J6 = 9;
	public static final int ATTR_LOWER_J7 = 17;
	public static final int ATTR_LOWER_K0 = 15;
	public static final int ATTR_LOWER_K1 = 40;
	public static final int ATTR_LOWER_K2 = 22;
	public static final int ATTR_LOWER_K3 = 13;
	public static final int ATTR_LOWER_K4 = 9;
	public static final int ATTR_LOWER_K6 = 10;
	public static final int ATTR_LOWER_K7 = 18;
	/**
	 * Restarts at 0 after ATTR_LOWER_I8 at 70, and ATTR_LOWER_L8 and ATTR_LOWER_M8 follow with 1
	 * and 2. The digit 8 names thus hold both the highest values and some of the lowest.
	 */
	public static final int ATTR_LOWER_K8 = 0;
	public static final int ATTR_LOWER_L0 = 16;
	public static final int ATTR_LOWER_L1 = 41;
	public static final int ATTR_LOWER_L2 = 23;
	public static final int ATTR_LOWER_L3 = 14;
	public static final int ATTR_LOWER_L4 = 10;
	public static final int ATTR_LOWER_L6 = 11;
	public static final int ATTR_LOWER_L7 = 19;
	public static final int ATTR_LOWER_L8 = 1;
	public static final int ATTR_LOWER_M0 = 17;
	public static final int ATTR_LOWER_M3 = 15;
	public static final int ATTR_LOWER_M6 = 12;
	public static final int ATTR_LOWER_M7 = 20;
	public static final int ATTR_LOWER_M8 = 2;
	/**
	 * ATTR_LOWER_N, ATTR_LOWER_N1, ATTR_LOWER_N2 and ATTR_LOWER_N5 are all 0, so four names under
	 * one letter share a single value.
	 */
	public static final int ATTR_LOWER_N = 0;
	public static final int ATTR_LOWER_N0 = 18;
	public static final int ATTR_LOWER_N1 = 0;
	public static final int ATTR_LOWER_N2 = 0;
	public static final int ATTR_LOWER_N3 = 16;
	public static final int ATTR_LOWER_N5 = 0;
	public static final int ATTR_LOWER_N6 = 13;
	public static final int ATTR_LOWER_N7 = 21;
	public static final int ATTR_LOWER_O = 1;
	public static final int ATTR_LOWER_O0 = 19;
	public static final int ATTR_LOWER_O1 = 1;
	public static final int ATTR_LOWER_O3 = 19;
	public static final int ATTR_LOWER_O5 = 1;
	public static final int ATTR_LOWER_O6 = 14;
	public static final int ATTR_LOWER_O7 = 22;
	public static final int ATTR_LOWER_P = 2;
	public static final int ATTR_LOWER_P0 = 20;
	public static final int ATTR_LOWER_P1 = 2;
	public static final int ATTR_LOWER_P2 = 0;
	public static final int ATTR_LOWER_P3 = 20;
	public static final int ATTR_LOWER_P4 = 0;
	public static final int ATTR_LOWER_P5 = 2;
	public static final int ATTR_LOWER_P6 = 15;
	public static final int ATTR_LOWER_P7 = 23;
	public static final int ATTR_LOWER_Q0 = 21;
	public static final int ATTR_LOWER_Q1 = 3;
	public static final int ATTR_LOWER_Q2 = 1;
	public static final int ATTR_LOWER_Q3 = 21;
	public static final int ATTR_LOWER_Q4 = 1;
	public static final int ATTR_LOWER_Q5 = 3;
	public static final int ATTR_LOWER_Q6 = 16;
	public static final int ATTR_LOWER_Q7 = 24;
	public static final int ATTR_LOWER_R0 = 23;
	public static final int ATTR_LOWER_R1 = 4;
	public static final int ATTR_LOWER_R5 = 4;
	public static final int ATTR_LOWER_R6 = 17;
	public static final int ATTR_LOWER_R7 = 25;
	/**
	 * ATTR_LOWER_N1 at 0 through ATTR_LOWER_T1 at 6 count up without a gap. ATTR_LOWER_V1 then
	 * restarts at 0, the same value as ATTR_LOWER_N1.
	 */
	public static final int ATTR_LOWER_S1 = 5;
	public static final int ATTR_LOWER_S3 = 0;
	public static final int ATTR_LOWER_S4 = 0;
	public static final int ATTR_LOWER_S5 = 5;
	public static final int ATTR_LOWER_S6 = 18;
	public static final int ATTR_LOWER_S7 = 26;
	public static final int ATTR_LOWER_T1 = 6;
	public static final int ATTR_LOWER_T3 = 1;
	public static final int ATTR_LOWER_T4 = 1;
	public static final int ATTR_LOWER_T5 = 6;
	public static final int ATTR_LOWER_T6 = 19;
	public static final int ATTR_LOWER_T7 = 27;
	public static final int ATTR_LOWER_U2 = 0;
	public static final int ATTR_LOWER_U3 = 2;
	public static final int ATTR_LOWER_U5 = 7;
	public static final int ATTR_LOWER_U6 = 20;
	public static final int ATTR_LOWER_U7 = 28;
	public static final int ATTR_LOWER_V0 = 3;
	public static final int ATTR_LOWER_V1 = 0;
	public static final int ATTR_LOWER_V2 = 1;
	public static final int ATTR_LOWER_V3 = 3;
	public static final int ATTR_LOWER_V5 = 8;
	public static final int ATTR_LOWER_V6 = 21;
	public static final int ATTR_LOWER_V7 = 29;
	public static final int ATTR_LOWER_W1 = 1;
	public static final int ATTR_LOWER_W2 = 2;
	public static final int ATTR_LOWER_W4 = 0;
	/**
	 * Ends a run with no gaps from ATTR_LOWER_N5 (0) to this name (9), one step per letter from N
	 * to W.
	 */
	public static final int ATTR_LOWER_W5 = 9;
	public static final int ATTR_LOWER_W6 = 22;
	public static final int ATTR_LOWER_W7 = 30;
	public static final int ATTR_LOWER_X = 0;
	public static final int ATTR_LOWER_X1 = 2;
	public static final int ATTR_LOWER_X3 = 1;
	public static final int ATTR_LOWER_X4 = 1;
	public static final int ATTR_LOWER_X6 = 23;
	public static final int ATTR_LOWER_X7 = 31;
	public static final int ATTR_LOWER_Y = 1;
	/**
	 * ATTR_LOWER_Y0 is 0 and ATTR_LOWER_Z0 is 1, far below the 5 to 23 run that ATTR_LOWER_A0 to
	 * ATTR_LOWER_R0 form.
	 */
	public static final int ATTR_LOWER_Y0 = 0;
	public static final int ATTR_LOWER_Y3 = 2;
	public static final int ATTR_LOWER_Y4 = 2;
	public static final int ATTR_LOWER_Y6 = 24;
	public static final int ATTR_LOWER_Y7 = 32;
	public static final int ATTR_LOWER_Z = 2;
	public static final int ATTR_LOWER_Z0 = 1;
	public static final int ATTR_LOWER_Z1 = 0;
	public static final int ATTR_LOWER_Z3 = 3;
	public static final int ATTR_LOWER_Z5 = 2;
	public static final int ATTR_LOWER_Z6 = 25;
	/**
	 * Top of the lowercase half of the digit 7 run at 33. ATTR_A7 near the start of the class
	 * follows with 34, so the run crosses from these names back to the uppercase ones.
	 */
	public static final int ATTR_LOWER_Z7 = 33;

	/**
	 * 29 elements in ascending order, so valid indexes run from 0 to 28. final fixes only the
	 * array reference: elements stay writable, and a write to one is seen by every reader of this
	 * field for the rest of the run.
	 */
	public static final int[] STYLEABLE_LOWER_A = new int[]{2130968678, 2130968685, 2130968686, 2130968902, 2130968903, 2130968904, 2130968905, 2130968906,
			2130968907, 2130968947, 2130968970, 2130968971, 2130969026, 2130969176, 2130969185, 2130969191,
			2130969192, 2130969196, 2130969215, 2130969238, 2130969369, 2130969517, 2130969573, 2130969580,
			2130969581, 2130969740, 2130969744, 2130969882, 2130969897};
	/**
	 * Single element, so 0 is the only valid index. Its value 16842931 is also the first element
	 * of STYLEABLE_O1, STYLEABLE_K2 and STYLEABLE_W4.
	 */
	public static final int[] STYLEABLE_LOWER_B = new int[]{16842931};
	/**
	 * Its one value, 16843071, also opens STYLEABLE_LOWER_U0.
	 */
	public static final int[] STYLEABLE_LOWER_C = new int[]{16843071};
	/**
	 * Empty array: its length is 0, a loop over it does nothing, and reading index 0 throws
	 * ArrayIndexOutOfBoundsException. Each new int[0] here is its own object, so it is not == to
	 * STYLEABLE_LOWER_Q even though Arrays.equals reports them equal.
	 */
	public static final int[] STYLEABLE_LOWER_D = new int[0];
	/**
	 * Starts with the same two values as STYLEABLE_LOWER_A, at the same indexes 0 and 1, then
	 * diverges. 2130969176 is at index 3 here but at index 13 there, so a position found in one
	 * array is not valid in the other.
	 */
	public static final int[] STYLEABLE_LOWER_E = new int[]{2130968678, 2130968685, 2130968836, 2130969176, 2130969744, 2130969897};
	public static final int[] STYLEABLE_LOWER_F = new int[]{2130969054, 2130969222};
	/**
	 * The one small value comes first and the larger values follow in rising order, which keeps
	 * all 8 elements ascending.
	 */
	public static final int[] STYLEABLE_LOWER_G = new int[]{16842994, 2130968742, 2130968745, 2130969357, 2130969358, 2130969511, 2130969680, 2130969688};
	/**
	 * Same six values in the same order as STYLEABLE_T5, but a separate array object. == between
	 * the two is false while Arrays.equals is true, and writing an element of one leaves the other
	 * unchanged.
	 */
	public static final int[] STYLEABLE_LOWER_H = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
	/**
	 * 16843161 sits at index 1 here, at index 0 in STYLEABLE_LOWER_J, and is the only element of
	 * STYLEABLE_U5.
	 */
	public static final int[] STYLEABLE_LOWER_I = new int[]{16842960, 16843161};
	public static final int[] STYLEABLE_LOWER_J = new int[]{16843161, 16843849, 16843850, 16843851};
	/**
	 * 2130969026 is at index 3 here, at index 12 in STYLEABLE_LOWER_A and at index 0 in
	 * STYLEABLE_R1. The same value has a different position in each array that holds it.
	 */
	public static final int[] STYLEABLE_LOWER_K = new int[]{16842964, 16843919, 16844096, 2130969026, 2130969055, 2130969344, 2130969345, 2130969346,
			2130969729};
	public static final int[] STYLEABLE_LOWER_L = new int[]{2130969719, 2130969720, 2130969724, 2130969725};
	public static final int[] STYLEABLE_LOWER_M = new int[]{2130969340, 2130969341, 2130969342};
	/**
	 * Second empty array: its length is 0, so any indexed read throws and iteration yields
	 * nothing.
	 */
	public static final int[] STYLEABLE_LOWER_Q = new int[0];
	public static final int[] STYLEABLE_LOWER_R = new int[]{16843033, 2130969707, 2130969879, 2130969880};
	public static final int[] STYLEABLE_LOWER_S = new int[]{16843074, 2130969875, 2130969876, 2130969877};
	public static final int[] STYLEABLE_LOWER_T = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
	/**
	 * 22 elements, indexes 0 to 21. The first, 16842804, also opens STYLEABLE_LOWER_T,
	 * STYLEABLE_LOWER_X0, STYLEABLE_LOWER_Z4, STYLEABLE_LOWER_K5, STYLEABLE_LOWER_L5,
	 * STYLEABLE_LOWER_J8 and STYLEABLE_LOWER_O8.
	 */
	public static final int[] STYLEABLE_LOWER_U = new int[]{16842804, 2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968987, 2130968988,
			2130968989, 2130968990, 2130968992, 2130968993, 2130968994, 2130968995, 2130969030, 2130969107,
			2130969144, 2130969153, 2130969264, 2130969348, 2130969790, 2130969846};
	/**
	 * 127 elements, indexes 0 to 126, in ascending order: two smaller values lead at indexes 0 and
	 * 1 and the larger ones follow.
	 */
	public static final int[] STYLEABLE_LOWER_V = new int[]{16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584,
			2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968599,
			2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607,
			2130968608, 2130968609, 2130968610, 2130968611, 2130968612, 2130968613, 2130968614, 2130968615,
			2130968616, 2130968617, 2130968646, 2130968648, 2130968649, 2130968650, 2130968651, 2130968670,
			2130968715, 2130968734, 2130968735, 2130968736, 2130968737, 2130968738, 2130968747, 2130968748,
			2130968782, 2130968793, 2130968849, 2130968850, 2130968851, 2130968853, 2130968854, 2130968855,
			2130968856, 2130968875, 2130968877, 2130968888, 2130968917, 2130968966, 2130968967, 2130968968,
			2130968973, 2130968979, 2130968999, 2130969000, 2130969023, 2130969024, 2130969025, 2130969191,
			2130969209, 2130969353, 2130969354, 2130969355, 2130969356, 2130969359, 2130969360, 2130969361,
			2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969367, 2130969545, 2130969546,
			2130969547, 2130969572, 2130969574, 2130969588, 2130969597, 2130969598, 2130969599, 2130969650,
			2130969651, 2130969652, 2130969653, 2130969699, 2130969700, 2130969753, 2130969814, 2130969816,
			2130969817, 2130969818, 2130969820, 2130969821, 2130969822, 2130969823, 2130969834, 2130969835,
			2130969900, 2130969901, 2130969903, 2130969904, 2130969960, 2130969981, 2130969982, 2130969983,
			2130969984, 2130969985, 2130969986, 2130969987, 2130969988, 2130969989, 2130969990};
	public static final int[] STYLEABLE_LOWER_W = new int[]{2130968679, 2130968689, 2130968690, 2130968692, 2130968693, 2130968694, 2130969193, 2130969194,
			2130969427, 2130969524, 2130969958, 2130969959};
	public static final int[] STYLEABLE_J = new int[]{16843065, 2130969182, 2130969216, 2130969453, 2130969673, 2130969675, 2130969913, 2130969916,
			2130969921};
	/**
	 * The name differs from STYLEABLE_LOWER_S only by the LOWER_ part, yet the data is different:
	 * 17 elements here against 4 there.
	 */
	public static final int[] STYLEABLE_S = new int[]{2130968647, 2130968687, 2130969026, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077,
			2130969078, 2130969079, 2130969186, 2130969437, 2130969516, 2130969536, 2130969538, 2130969539,
			2130969609};
	public static final int[] STYLEABLE_T = new int[]{16843072, 2130968892, 2130969232};
	public static final int[] STYLEABLE_U = new int[]{16843039, 16843040, 16843840, 2130968687, 2130968701, 2130968702, 2130968703, 2130968704,
			2130968705, 2130968707, 2130968708, 2130968709, 2130968710, 2130969167, 2130969376, 2130969377,
			2130969378, 2130969536, 2130969538, 2130969539, 2130969542, 2130969659, 2130969667, 2130969672};
	public static final int[] STYLEABLE_LOWER_S0 = new int[]{2130968652};
	public static final int[] STYLEABLE_LOWER_T0 = new int[]{2130969587, 2130969670};
	public static final int[] STYLEABLE_LOWER_U0 = new int[]{16843071, 16843072, 2130968758, 2130968759, 2130968760, 2130968762, 2130968763, 2130968764,
			2130968908, 2130968909, 2130968911, 2130968912, 2130968914};
	public static final int[] STYLEABLE_LOWER_W0 = new int[]{16843016, 2130968779, 2130968780, 2130968781};
	/**
	 * The smaller values end at index 6 (16843237), and index 7 holds the first of the larger
	 * ones, 2130968785.
	 */
	public static final int[] STYLEABLE_LOWER_X0 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968785, 2130968786,
			2130968790, 2130968791, 2130968794, 2130968795, 2130968796, 2130968798, 2130968799, 2130968800,
			2130968801, 2130968802, 2130968803, 2130968804, 2130968809, 2130968810, 2130968811, 2130968813,
			2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968835, 2130969042,
			2130969183, 2130969197, 2130969201, 2130969620, 2130969659, 2130969667, 2130969677, 2130969836,
			2130969851};
	/**
	 * A different field from STYLEABLE_M1 further down. The two names differ only by LOWER_, and
	 * the arrays share no value.
	 */
	public static final int[] STYLEABLE_LOWER_M1 = new int[]{2130968784, 2130968805, 2130968806, 2130968807, 2130969656, 2130969689, 2130969690};
	public static final int[] STYLEABLE_LOWER_U1 = new int[]{2130969217, 2130969220, 2130969221};
	public static final int[] STYLEABLE_LOWER_Y1 = new int[]{2130968825, 2130968828};
	public static final int[] STYLEABLE_B1 = new int[]{2130968826, 2130969407, 2130969657};
	public static final int[] STYLEABLE_F1 = new int[]{2130968840, 2130968841, 2130968842, 2130968915, 2130969057, 2130969058, 2130969059, 2130969060,
			2130969061, 2130969062, 2130969063, 2130969064, 2130969072, 2130969161, 2130969430, 2130969643,
			2130969645, 2130969730, 2130969882, 2130969884, 2130969885, 2130969893, 2130969896, 2130969899};
	public static final int[] STYLEABLE_G1 = new int[]{2130969278, 2130969279};
	public static final int[] STYLEABLE_H1 = new int[]{16843173, 16843551, 16844359, 2130968653, 2130969260};
	public static final int[] STYLEABLE_I1 = new int[]{16843015, 2130968739, 2130968749, 2130968750};
	/**
	 * 124 elements. STYLEABLE_J1, STYLEABLE_K1, STYLEABLE_M1 and STYLEABLE_I2 all contain a long
	 * rising stretch from 2130969280, but the values before it differ. 2130969280 is at index 55
	 * here and at index 16 in STYLEABLE_I2.
	 */
	public static final int[] STYLEABLE_J1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
			16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968657, 2130968660,
			2130968696, 2130968697, 2130968698, 2130968778, 2130968897, 2130968898, 2130968985, 2130969124,
			2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132,
			2130969133, 2130969134, 2130969135, 2130969136, 2130969138, 2130969139, 2130969140, 2130969141,
			2130969142, 2130969170, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285,
			2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293,
			2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301,
			2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309,
			2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317,
			2130969318, 2130969319, 2130969320, 2130969321, 2130969322, 2130969323, 2130969324, 2130969325,
			2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332, 2130969333, 2130969334,
			2130969335, 2130969338, 2130969343, 2130969505, 2130969506, 2130969553, 2130969560, 2130969565,
			2130969582, 2130969583, 2130969584, 2130969924, 2130969926, 2130969928, 2130969965};
	/**
	 * Shares its first value, 16842948, with STYLEABLE_J1, STYLEABLE_M1, STYLEABLE_I2,
	 * STYLEABLE_LOWER_G5 and STYLEABLE_LOWER_U8. It already differs from STYLEABLE_J1 at index 1,
	 * 16842965 against 16842960.
	 */
	public static final int[] STYLEABLE_K1 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
			16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
			16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968696, 2130968697, 2130968698,
			2130968778, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130968894, 2130968897,
			2130968898, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130,
			2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969138, 2130969139,
			2130969140, 2130969141, 2130969142, 2130969170, 2130969272, 2130969280, 2130969281, 2130969282,
			2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290,
			2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298,
			2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306,
			2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314,
			2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321, 2130969322,
			2130969323, 2130969324, 2130969325, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331,
			2130969332, 2130969333, 2130969334, 2130969335, 2130969338, 2130969339, 2130969343};
	public static final int[] STYLEABLE_L1 = new int[]{2130968900, 2130969564};
	/**
	 * Holds 16843189 and 16843190, which STYLEABLE_J1 lacks, right after their shared first 13
	 * values. This shifts later shared values: 16843551 is index 13 in STYLEABLE_J1 but index 15
	 * here.
	 */
	public static final int[] STYLEABLE_M1 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
			16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
			16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
			2130968657, 2130968660, 2130968696, 2130968697, 2130968698, 2130968778, 2130968893, 2130968897,
			2130968898, 2130968964, 2130968985, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128,
			2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136,
			2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969170, 2130969280, 2130969281,
			2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289,
			2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297,
			2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306,
			2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314,
			2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969322, 2130969323,
			2130969324, 2130969325, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969332,
			2130969333, 2130969334, 2130969335, 2130969338, 2130969343, 2130969505, 2130969506, 2130969553,
			2130969560, 2130969565, 2130969584, 2130969926, 2130969928};
	public static final int[] STYLEABLE_N1 = new int[]{2130969259, 2130969728};
	public static final int[] STYLEABLE_O1 = new int[]{16842931, 2130969275, 2130969276, 2130969277, 2130969326, 2130969336, 2130969337};
	public static final int[] STYLEABLE_P1 = new int[]{2130968668, 2130968941, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968948,
			2130968949, 2130968950, 2130969450};
	public static final int[] STYLEABLE_Q1 = new int[]{2130968666, 2130968667, 2130968695, 2130968848, 2130968991, 2130969165, 2130969698, 2130969857};
	/**
	 * One element, 2130969026, a value that also appears inside many larger arrays of this class.
	 */
	public static final int[] STYLEABLE_R1 = new int[]{2130969026};
	public static final int[] STYLEABLE_S1 = new int[]{2130968839, 2130969026, 2130969065, 2130969066, 2130969183, 2130969677, 2130969681};
	public static final int[] STYLEABLE_T1 = new int[]{2130968699, 2130968700};
	public static final int[] STYLEABLE_W1 = new int[]{16842766, 2130968687, 2130968688, 2130968714, 2130969026, 2130969042, 2130969080, 2130969081,
			2130969087, 2130969088, 2130969089, 2130969091, 2130969095, 2130969096, 2130969097, 2130969183,
			2130969195, 2130969429, 2130969579, 2130969620, 2130969659, 2130969667, 2130969677, 2130969953};
	public static final int[] STYLEABLE_LOWER_M2 = new int[]{2130968699};
	public static final int[] STYLEABLE_LOWER_O2 = new int[]{2130969249, 2130969350, 2130969430};
	public static final int[] STYLEABLE_LOWER_R2 = new int[]{2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151};
	public static final int[] STYLEABLE_LOWER_S2 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130969143, 2130969152, 2130969153, 2130969154,
			2130969933};
	public static final int[] STYLEABLE_LOWER_T2 = new int[]{16843017, 16843264, 2130969163};
	/**
	 * STYLEABLE_LOWER_Y2 is this array without its middle value, so 16842961 is at index 2 here
	 * but at index 1 there.
	 */
	public static final int[] STYLEABLE_LOWER_X2 = new int[]{16842755, 16842960, 16842961};
	public static final int[] STYLEABLE_LOWER_Y2 = new int[]{16842755, 16842961};
	public static final int[] STYLEABLE_LOWER_Z2 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
			16844049, 16844050, 16844051};
	public static final int[] STYLEABLE_A2 = new int[]{16843173, 16844052};
	public static final int[] STYLEABLE_B2 = new int[]{2130968655, 2130968711, 2130968733, 2130968916, 2130968937, 2130969210, 2130969211, 2130969212,
			2130969213, 2130969534, 2130969634, 2130969635, 2130969637, 2130969973};
	public static final int[] STYLEABLE_C2 = new int[]{2130969376, 2130969377, 2130969378, 2130969536, 2130969538, 2130969539, 2130969542};
	public static final int[] STYLEABLE_D2 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
			16843560, 16843770, 16843840, 2130968940, 2130969164, 2130969505, 2130969507, 2130969924, 2130969926,
			2130969928};
	/**
	 * Same length (21) and nearly the same values as STYLEABLE_G2. G2 adds 2130969974 before the
	 * tail and drops 2130969979, so 2130969975 is index 16 here and index 17 in G2.
	 */
	public static final int[] STYLEABLE_E2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
			16843840, 2130968940, 2130969164, 2130969505, 2130969507, 2130969926, 2130969928, 2130969975,
			2130969976, 2130969977, 2130969978, 2130969979};
	public static final int[] STYLEABLE_F2 = new int[]{2130968940, 2130968985, 2130969164, 2130969257, 2130969507, 2130969553, 2130969555, 2130969556,
			2130969557, 2130969558, 2130969691, 2130969926};
	public static final int[] STYLEABLE_G2 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
			16843840, 2130968940, 2130969164, 2130969505, 2130969507, 2130969926, 2130969928, 2130969974,
			2130969975, 2130969976, 2130969977, 2130969978};
	public static final int[] STYLEABLE_H2 = new int[]{2130969164, 2130969507, 2130969508, 2130969509, 2130969526, 2130969528, 2130969529, 2130969930,
			2130969931, 2130969932, 2130969962, 2130969963, 2130969964};
	public static final int[] STYLEABLE_I2 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
			2130968696, 2130968697, 2130968698, 2130968778, 2130968897, 2130968898, 2130969170, 2130969280,
			2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288,
			2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296,
			2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304,
			2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312,
			2130969313, 2130969315, 2130969316, 2130969317, 2130969318, 2130969319, 2130969320, 2130969321,
			2130969322, 2130969323, 2130969324, 2130969325, 2130969327, 2130969328, 2130969329, 2130969330,
			2130969331, 2130969332, 2130969333, 2130969334, 2130969335, 2130969338, 2130969343, 2130969428,
			2130969434, 2130969452, 2130969456};
	public static final int[] STYLEABLE_J2 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968971, 2130968976, 2130969435, 2130969676};
	public static final int[] STYLEABLE_K2 = new int[]{16842931, 16842996, 16842997, 16843137};
	public static final int[] STYLEABLE_L2 = new int[]{2130969214, 2130969218};
	public static final int[] STYLEABLE_M2 = new int[]{16843436, 16843437};
	public static final int[] STYLEABLE_N2 = new int[]{2130968680, 2130968681, 2130968682, 2130968683};
	public static final int[] STYLEABLE_O2 = new int[]{2130969379, 2130969380, 2130969381, 2130969382, 2130969383, 2130969384};
	public static final int[] STYLEABLE_P2 = new int[]{16843296, 16843916, 2130969684, 2130969685, 2130969686, 2130969687};
	public static final int[] STYLEABLE_W2 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968687, 2130968688, 2130968925,
			2130969026, 2130969196, 2130969198, 2130969199, 2130969200, 2130969202, 2130969203, 2130969620,
			2130969659, 2130969667, 2130969732, 2130969733, 2130969898};
	public static final int[] STYLEABLE_LOWER_R3 = new int[]{16842766, 2130968783, 2130969656, 2130969690};
	public static final int[] STYLEABLE_LOWER_W3 = new int[]{16843277, 2130968953, 2130968954, 2130968955, 2130968956, 2130969522, 2130969596, 2130969991,
			2130969992, 2130969993};
	public static final int[] STYLEABLE_F3 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969230, 2130969242, 2130969243, 2130969250,
			2130969251, 2130969255};
	public static final int[] STYLEABLE_Q3 = new int[]{16843237, 2130968761, 2130968785, 2130968787, 2130968788, 2130968789, 2130968790, 2130969620,
			2130969659, 2130969667, 2130969721, 2130969732, 2130969733};
	public static final int[] STYLEABLE_LOWER_B4 = new int[]{16843015, 2130968739, 2130968741, 2130968743, 2130968744, 2130968749, 2130968776, 2130968792,
			2130969044, 2130969050, 2130969955};
	public static final int[] STYLEABLE_LOWER_M4 = new int[]{2130969722, 2130969723};
	public static final int[] STYLEABLE_LOWER_N4 = new int[]{2130968972, 2130968974, 2130968975, 2130968978, 2130969265};
	public static final int[] STYLEABLE_LOWER_O4 = new int[]{2130968749, 2130969955};
	/**
	 * Holds only the pair 2130969659, 2130969667. The same pair appears side by side in
	 * STYLEABLE_LOWER_X0, STYLEABLE_W1, STYLEABLE_Q3, STYLEABLE_W4, STYLEABLE_G5 and STYLEABLE_R6,
	 * at other indexes, for example 8 and 9 in STYLEABLE_G5.
	 */
	public static final int[] STYLEABLE_LOWER_R4 = new int[]{2130969659, 2130969667};
	public static final int[] STYLEABLE_LOWER_U4 = new int[]{2130969860, 2130969861, 2130969862, 2130969917, 2130969918, 2130969919};
	/**
	 * Differs from STYLEABLE_LOWER_Z4 only in its first element. Indexes 1 and 2 hold the same
	 * values in both.
	 */
	public static final int[] STYLEABLE_LOWER_V4 = new int[]{16843958, 16844159, 2130969348};
	public static final int[] STYLEABLE_LOWER_Z4 = new int[]{16842804, 16844159, 2130969348};
	public static final int[] STYLEABLE_D4 = new int[]{2130968827, 2130969258};
	public static final int[] STYLEABLE_E4 = new int[]{2130969370, 2130969372, 2130969516, 2130969741, 2130969883};
	public static final int[] STYLEABLE_K4 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
	public static final int[] STYLEABLE_L4 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
			16843235, 16843236, 16843237, 16843375, 2130968598, 2130968622, 2130968645, 2130968654, 2130968901,
			2130969202, 2130969203, 2130969525, 2130969674, 2130969906};
	public static final int[] STYLEABLE_M4 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969578, 2130969734};
	public static final int[] STYLEABLE_N4 = new int[]{2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464};
	public static final int[] STYLEABLE_O4 = new int[]{2130968657, 2130968660, 2130968985, 2130969504, 2130969506, 2130969553, 2130969582, 2130969583,
			2130969584, 2130969926};
	public static final int[] STYLEABLE_P4 = new int[]{2130969527, 2130969530};
	public static final int[] STYLEABLE_Q4 = new int[]{2130968663, 2130968939, 2130969272, 2130969465, 2130969505, 2130969678};
	public static final int[] STYLEABLE_R4 = new int[]{2130968957, 2130969273};
	public static final int[] STYLEABLE_S4 = new int[]{2130969787, 2130969788, 2130969789};
	public static final int[] STYLEABLE_T4 = new int[]{16843093, 16843097, 16843173, 2130969375, 2130969659};
	public static final int[] STYLEABLE_U4 = new int[]{2130968687, 2130969026, 2130969228, 2130969229, 2130969234, 2130969235, 2130969239, 2130969240,
			2130969241, 2130969253, 2130969254, 2130969255, 2130969263, 2130969436};
	public static final int[] STYLEABLE_V4 = new int[]{2130969173, 2130969237, 2130969438, 2130969536, 2130969542};
	public static final int[] STYLEABLE_W4 = new int[]{16842931, 16842964, 16842973, 16843039, 2130968717, 2130968974, 2130968975, 2130968997,
			2130969026, 2130969173, 2130969229, 2130969231, 2130969233, 2130969234, 2130969235, 2130969236,
			2130969241, 2130969242, 2130969243, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248,
			2130969252, 2130969255, 2130969256, 2130969436, 2130969659, 2130969667, 2130969735, 2130969736,
			2130969737, 2130969738, 2130969907};
	public static final int[] STYLEABLE_X4 = new int[]{2130968823, 2130969785};
	public static final int[] STYLEABLE_Y4 = new int[]{2130968669, 2130968982, 2130968983, 2130968984, 2130969347, 2130969424, 2130969433, 2130969510,
			2130969520, 2130969532, 2130969633, 2130969702, 2130969703, 2130969704, 2130969705, 2130969706,
			2130969909, 2130969910, 2130969911};
	public static final int[] STYLEABLE_Z4 = new int[]{16843126, 16843465, 2130969533};
	/**
	 * Single element, so only index 0 is valid.
	 */
	public static final int[] STYLEABLE_LOWER_A5 = new int[]{2130969718};
	public static final int[] STYLEABLE_LOWER_B5 = new int[]{16842972, 16843551, 2130969314, 2130969505, 2130969965};
	public static final int[] STYLEABLE_LOWER_C5 = new int[]{2130969407};
	public static final int[] STYLEABLE_LOWER_E5 = new int[]{2130969454, 2130969957};
	public static final int[] STYLEABLE_LOWER_F5 = new int[]{2130969535, 2130969541};
	public static final int[] STYLEABLE_LOWER_G5 = new int[]{16842948, 16842987, 16842993, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
			2130969274, 2130969611, 2130969697, 2130969708};
	public static final int[] STYLEABLE_LOWER_H5 = new int[]{2130969223};
	public static final int[] STYLEABLE_LOWER_I5 = new int[]{2130968706};
	public static final int[] STYLEABLE_LOWER_K5 = new int[]{16842804, 16843087, 16843088, 2130968958, 2130968960, 2130969026, 2130969162, 2130969184,
			2130969516, 2130969732, 2130969733, 2130969881};
	public static final int[] STYLEABLE_LOWER_L5 = new int[]{16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968658, 2130968659,
			2130968671, 2130968829, 2130968891, 2130968959, 2130969168, 2130969173, 2130969184, 2130969204,
			2130969271, 2130969585, 2130969586, 2130969647, 2130969648, 2130969649, 2130969739, 2130969748,
			2130969954, 2130969966};
	public static final int[] STYLEABLE_LOWER_M5 = new int[]{2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130968926, 2130968927, 2130968928,
			2130968929, 2130968930};
	public static final int[] STYLEABLE_LOWER_X5 = new int[]{2130968908, 2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968914, 2130969659,
			2130969667, 2130969732, 2130969733};
	public static final int[] STYLEABLE_LOWER_Y5 = new int[]{16843039, 16843040, 16843840, 2130968687, 2130968701, 2130968919, 2130969659, 2130969667};
	public static final int[] STYLEABLE_E5 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969171, 2130969172, 2130969261, 2130969262,
			2130969455, 2130969858, 2130969859, 2130969864, 2130969865, 2130969866, 2130969872, 2130969873,
			2130969874, 2130969878, 2130969913, 2130969914, 2130969915, 2130969920};
	public static final int[] STYLEABLE_F5 = new int[]{2130969693, 2130969694, 2130969695};
	public static final int[] STYLEABLE_G5 = new int[]{16843039, 2130968633, 2130968661, 2130968684, 2130968687, 2130968688, 2130969026, 2130969425,
			2130969659, 2130969667};
	public static final int[] STYLEABLE_R5 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969573};
	public static final int[] STYLEABLE_S5 = new int[]{16842960, 2130968899};
	/**
	 * Equal element by element to STYLEABLE_LOWER_H, so the two cannot be told apart by content;
	 * only the field reference differs.
	 */
	public static final int[] STYLEABLE_T5 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
	/**
	 * One element, 16843161, the same value that opens STYLEABLE_LOWER_J.
	 */
	public static final int[] STYLEABLE_U5 = new int[]{16843161};
	public static final int[] STYLEABLE_V5 = new int[]{2130968961};
	public static final int[] STYLEABLE_W5 = new int[]{16843044, 16843045, 16843074, 2130969679, 2130969701, 2130969751, 2130969752, 2130969754,
			2130969867, 2130969868, 2130969869, 2130969912, 2130969922, 2130969923};
	/**
	 * Its one value, 2130969955, is also the last element of STYLEABLE_LOWER_B4 and of
	 * STYLEABLE_LOWER_O4.
	 */
	public static final int[] STYLEABLE_X5 = new int[]{2130969955};
	public static final int[] STYLEABLE_Y5 = new int[]{16842754, 16842994, 16843087};
	/**
	 * 27 elements rising from 2130969755 to 2130969784 with some values absent (2130969774,
	 * 2130969778, 2130969781). An index therefore cannot be computed by subtracting the first
	 * value: 2130969775 is 20 above it but sits at index 19.
	 */
	public static final int[] STYLEABLE_Z5 = new int[]{2130969755, 2130969756, 2130969757, 2130969758, 2130969759, 2130969760, 2130969761, 2130969762,
			2130969763, 2130969764, 2130969765, 2130969766, 2130969767, 2130969768, 2130969769, 2130969770,
			2130969771, 2130969772, 2130969773, 2130969775, 2130969776, 2130969777, 2130969779, 2130969780,
			2130969782, 2130969783, 2130969784};
	/**
	 * 16 elements. 2130969790 and 2130969846 also end STYLEABLE_LOWER_U, at indexes 14 and 15 here
	 * but 20 and 21 there.
	 */
	public static final int[] STYLEABLE_B6 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
			16843108, 16843692, 16844165, 2130969144, 2130969153, 2130969790, 2130969846};
	public static final int[] STYLEABLE_P6 = new int[]{2130969841};
	/**
	 * 71 elements, indexes 0 to 70, in ascending order, with seven smaller values first and the
	 * larger ones from index 7.
	 */
	public static final int[] STYLEABLE_R6 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968722, 2130968723,
			2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968730, 2130968731,
			2130968732, 2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968936, 2130969032,
			2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969045,
			2130969046, 2130969047, 2130969048, 2130969049, 2130969051, 2130969052, 2130969056, 2130969178,
			2130969179, 2130969180, 2130969181, 2130969187, 2130969188, 2130969189, 2130969190, 2130969548,
			2130969549, 2130969550, 2130969551, 2130969552, 2130969561, 2130969562, 2130969563, 2130969575,
			2130969576, 2130969577, 2130969659, 2130969667, 2130969711, 2130969712, 2130969713, 2130969714,
			2130969715, 2130969716, 2130969717, 2130969745, 2130969746, 2130969747};
	public static final int[] STYLEABLE_LOWER_J8 = new int[]{16842804, 2130969040, 2130969041};
	/**
	 * Holds 2130968902 to 2130968907 at indexes 5 to 10, the same run that STYLEABLE_LOWER_A keeps
	 * at indexes 3 to 8.
	 */
	public static final int[] STYLEABLE_LOWER_N8 = new int[]{16842927, 16843072, 2130968740, 2130968837, 2130968838, 2130968902, 2130968903, 2130968904,
			2130968905, 2130968906, 2130968907, 2130969369, 2130969371, 2130969426, 2130969436, 2130969514,
			2130969515, 2130969573, 2130969740, 2130969742, 2130969743, 2130969882, 2130969886, 2130969887,
			2130969888, 2130969889, 2130969890, 2130969891, 2130969894, 2130969895};
	public static final int[] STYLEABLE_LOWER_O8 = new int[]{16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968687};
	public static final int[] STYLEABLE_LOWER_P8 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
			16843770, 16843840, 2130969924};
	public static final int[] STYLEABLE_LOWER_Q8 = new int[]{16842960, 2130968677, 2130968895, 2130968896, 2130969021, 2130969273, 2130969502, 2130969553,
			2130969709, 2130969925, 2130969927};
	public static final int[] STYLEABLE_LOWER_R8 = new int[]{2130968899, 2130969605, 2130969606, 2130969607, 2130969608};
	public static final int[] STYLEABLE_LOWER_S8 = new int[]{16842752, 16842970, 2130969537, 2130969540, 2130969856};
	public static final int[] STYLEABLE_LOWER_T8 = new int[]{16842964, 2130968687, 2130968688};
	/**
	 * Single element, 16842948, which is also the first element of STYLEABLE_J1, STYLEABLE_K1,
	 * STYLEABLE_M1, STYLEABLE_I2 and STYLEABLE_LOWER_G5.
	 */
	public static final int[] STYLEABLE_LOWER_U8 = new int[]{16842948};
	/**
	 * 16842960 at index 0 here is also at index 0 of STYLEABLE_LOWER_I, STYLEABLE_S5 and
	 * STYLEABLE_LOWER_Q8. Those arrays differ after it, so only index 0 lines up across them.
	 */
	public static final int[] STYLEABLE_LOWER_V8 = new int[]{16842960, 16842994, 16842995};

}
