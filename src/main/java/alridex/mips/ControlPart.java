/*
 * Decodes a 32-bit MIPS instruction word into datapath control signals: register destination and
 * write enable, ALU operation and operand sources, write-back source, immediate extension mode,
 * and memory read and write widths. update reads the opcode field, then the funct field for opcode
 * 0 or the rt field for opcode 1, and fills a nine-entry output array whose indices follow the
 * port order declared by out(). Memory read and write are disabled first, and only load or store
 * cases turn one on. Each case that completes sets the other seven outputs. An invalid instruction
 * input makes every output an invalid signal of that port's width, and unsupported or unknown
 * encodings go to throwGeneralException.
 */
package alridex.mips;

import jalderix.Signal;
import jalderix.SoftPart;

public class ControlPart extends SoftPart {
	/**
	 * Used only when the instruction input is invalid. The numbers are the port widths from out(),
	 * so each invalid signal matches its port: one bit for regWrite, two for regDest, four for
	 * aluOp, three for memRead, and so on.
	 */
	private final static Signal SIG_INVALID_ONE = new Signal(1);
	private final static Signal SIG_INVALID_TWO = new Signal(2);
	private final static Signal SIG_INVALID_THREE = new Signal(3);
	private final static Signal SIG_INVALID_FOUR = new Signal(4);
	
	/**
	 * Indices into the out array. They must stay in the same order as the ports listed in out()
	 * (regDest first, memRead ninth), or signals land on the wrong port.
	 */
	private final static int OUT_REG_DEST = 0;
	private final static int OUT_REG_WRITE = 1;
	private final static int OUT_ALU_OP = 2;
	private final static int OUT_ALU_SRC_A = 3;
	private final static int OUT_ALU_SRC_B = 4;
	private final static int OUT_WRITE_REG_SRC = 5;
	private final static int OUT_MEM_WRITE = 6;
	private final static int OUT_EXT_SELECT = 7;
	private final static int OUT_MEM_READ = 8;

	/**
	 * Two-bit destination-register select. The don't-care value reuses encoding 1, the same as
	 * REG_DEST_31, and is only emitted together with REG_WRITE_DISABLE, so its value never reaches
	 * a register.
	 */
	private final static Signal REG_DEST_RT = new Signal(2, 0);
	private final static Signal REG_DEST_31 = new Signal(2, 1);
	private final static Signal REG_DEST_RD = new Signal(2, 2);
	private final static Signal REG_DEST_DONT_CARE = new Signal(2, 1);
	
	private final static Signal REG_WRITE_DISABLE = new Signal(1, 0);
	private final static Signal REG_WRITE_ENABLE = new Signal(1, 1);
	
	/**
	 * Matches the aluOp:4 width in out(), so every ALU operation below is an AluPart code carried
	 * in a four-bit signal.
	 */
	private final static int ALU_OP_BITWIDTH = 4;
	
	private final static Signal ALU_OP_ADD = new Signal(ALU_OP_BITWIDTH, AluPart.opAddu);
	private final static Signal ALU_OP_SUB = new Signal(ALU_OP_BITWIDTH, AluPart.opSubu);
	private final static Signal ALU_OP_AND = new Signal(ALU_OP_BITWIDTH, AluPart.opAnd);
	private final static Signal ALU_OP_OR = new Signal(ALU_OP_BITWIDTH, AluPart.opOr);
	private final static Signal ALU_OP_XOR = new Signal(ALU_OP_BITWIDTH, AluPart.opXor);
	private final static Signal ALU_OP_NOR = new Signal(ALU_OP_BITWIDTH, AluPart.opNor);
	private final static Signal ALU_OP_SLL = new Signal(ALU_OP_BITWIDTH, AluPart.opSll);
	private final static Signal ALU_OP_SRL = new Signal(ALU_OP_BITWIDTH, AluPart.opSrl);
	private final static Signal ALU_OP_SRA = new Signal(ALU_OP_BITWIDTH, AluPart.opSra);
	private final static Signal ALU_OP_SLT = new Signal(ALU_OP_BITWIDTH, AluPart.opSlt);
	private final static Signal ALU_OP_SLTU = new Signal(ALU_OP_BITWIDTH, AluPart.opSltu);
	private final static Signal ALU_OP_LUI = new Signal(ALU_OP_BITWIDTH, AluPart.opLui);	// use non conflicting op
	private final static Signal ALU_OP_DONT_CARE = new Signal(ALU_OP_BITWIDTH, AluPart.opDoNothing);	// use non conflicting op
	
	/**
	 * Two-bit select for ALU operand A. The fixed shifts use ALU_SRC_A_OP and the variable shifts
	 * use ALU_SRC_A_RS. The don't-care value shares encoding 1 with ALU_SRC_A_ZERO and is only
	 * paired with ALU_OP_DONT_CARE.
	 */
	private final static Signal ALU_SRC_A_OP = new Signal(2, 0);
	private final static Signal ALU_SRC_A_ZERO = new Signal(2, 1);
	private final static Signal ALU_SRC_A_RS = new Signal(2, 2);
	private final static Signal ALU_SRC_A_DONT_CARE = new Signal(2, 1);

	/**
	 * Two-bit select for ALU operand B. ALU_SRC_B_PC is used only by the linking cases, where A is
	 * zero. The don't-care value shares encoding 1 with ALU_SRC_B_PC and is only paired with
	 * ALU_OP_DONT_CARE.
	 */
	private final static Signal ALU_SRC_B_RT = new Signal(2, 0);
	private final static Signal ALU_SRC_B_PC = new Signal(2, 1);
	private final static Signal ALU_SRC_B_IMM = new Signal(2, 2);
	private final static Signal ALU_SRC_B_DONT_CARE = new Signal(2, 1);

	/**
	 * One-bit write-back source: ALU result or memory data. Only the load cases pick memory. The
	 * don't-care value equals the ALU choice and is used where regWrite is disabled.
	 */
	private final static Signal WRITE_REG_SRC_ALU = new Signal(1, 0);
	private final static Signal WRITE_REG_SRC_MEM = new Signal(1, 1);
	private final static Signal WRITE_REG_SRC_DONT_CARE = new Signal(1, 0);
	
	/**
	 * One-bit immediate extension mode. The logical-immediate and LUI cases choose zero extension,
	 * and the arithmetic, compare, load and store cases choose sign extension. The don't-care
	 * value equals zero extension.
	 */
	private final static Signal EXT_SELECT_ZERO = new Signal(1, 0);
	private final static Signal EXT_SELECT_SIGN = new Signal(1, 1);
	private final static Signal EXT_SELECT_DONT_CARE = new Signal(1, 0);

	/**
	 * Values of the 6-bit opcode field, bits 31..26 of the instruction, as update extracts them.
	 * OP_0 leads to a funct decode and OP_1 to an rt decode.
	 */
	private final static int OP_0 = 0;
	private final static int OP_1 = 1;
	private final static int OP_J = 2;
	private final static int OP_JAL = 3;
	private final static int OP_BEQ = 4;
	private final static int OP_BNE = 5;
	private final static int OP_BLEZ = 6;
	private final static int OP_BGTZ = 7;
	private final static int OP_ADDI = 8;
	private final static int OP_ADDIU = 9;
	private final static int OP_SLTI = 10;
	private final static int OP_SLTIU = 11;
	private final static int OP_ANDI = 12;
	private final static int OP_ORI = 13;
	private final static int OP_XORI = 14;
	private final static int OP_LUI = 15;
	private final static int OP_LW = 35;
	private final static int OP_LH = 33;
	private final static int OP_LHU = 37;
	private final static int OP_LBU = 36;
	private final static int OP_LB = 32;
	private final static int OP_SW = 43;
	private final static int OP_SH = 41;
	private final static int OP_SB = 40;
	private final static int OP_LWL = 34;
	private final static int OP_LWR = 38;
	private final static int OP_SWL = 42;
	private final static int OP_SWR = 46;
	
	/**
	 * Values of the 6-bit funct field, bits 5..0, checked only when the opcode is 0.
	 */
	private final static int FUNCT_SLL = 0;
	private final static int FUNCT_SRL = 2;
	private final static int FUNCT_SRA = 3;
	private final static int FUNCT_SLLV = 4;
	private final static int FUNCT_SRLV = 6;
	private final static int FUNCT_SRAV = 7;
	private final static int FUNCT_JR = 8;
	private final static int FUNCT_JALR = 9;
	private final static int FUNCT_ADD = 32;
	private final static int FUNCT_ADDU = 33;
	private final static int FUNCT_SUB = 34;
	private final static int FUNCT_SUBU = 35;
	private final static int FUNCT_AND = 36;
	private final static int FUNCT_OR = 37;
	private final static int FUNCT_XOR = 38;
	private final static int FUNCT_NOR = 39;
	private final static int FUNCT_SLT = 42;
	private final static int FUNCT_SLTU = 43;
	
	/**
	 * Values of the 5-bit rt field, bits 20..16, checked only when the opcode is 1. The 0x10 bit
	 * separates the linking forms from the plain branches.
	 */
	private final static int RT_BLTZ = 0;
	private final static int RT_BGEZ = 1;
	private final static int RT_BLTZAL = 0x10;
	private final static int RT_BGEZAL = 0x11;
	
	/**
	 * A single 32-bit input port holding the whole instruction word, which update reads as in[0].
	 */
	public String in() {
		return "opcode:32";
	}

	/**
	 * The order of these ports fixes the OUT_* indices above, and each width must match the
	 * corresponding constants' Signal widths.
	 */
	public String out() {
		return "regDest:2, regWrite:1, aluOp:4, aluSrcA:2, aluSrcB:2, " +
				"writeRegSrc:1, memWrite:2, extSelect:1, memRead:3";
	}

	/**
	 * Pure combinational decode: the outputs depend only on in[0], and every path either returns,
	 * breaks after writing its outputs, or calls throwGeneralException.
	 */
	public synchronized void update(Signal[] in, Signal[] out) {
		// Check validity
		if(!in[0].isValid()) {
			// Invalid input returns before the memory defaults below, so memRead and memWrite also
			// become invalid instead of disabled.
			out[OUT_REG_DEST] = SIG_INVALID_TWO;
			out[OUT_REG_WRITE] = SIG_INVALID_ONE;
			out[OUT_ALU_OP] = SIG_INVALID_FOUR;
			out[OUT_ALU_SRC_A] = SIG_INVALID_TWO;
			out[OUT_ALU_SRC_B] = SIG_INVALID_TWO;
			out[OUT_WRITE_REG_SRC] = SIG_INVALID_ONE;
			out[OUT_MEM_WRITE] = SIG_INVALID_TWO;
			out[OUT_EXT_SELECT] = SIG_INVALID_ONE;
			out[OUT_MEM_READ] = SIG_INVALID_THREE;
			return;
		}
		
		// By default - reset memory read/write
		out[OUT_MEM_READ] = MemoryPart.READ_DISABLE;
		// Written before the switch so that only the load and store cases below need to touch
		// memory outputs. Every other instruction leaves both disabled.
		out[OUT_MEM_WRITE] = MemoryPart.WRITE_DISABLE;
		
		// Determine op
		int op = (in[0].intValue() >> 26) & 0x3F;
		// The & 0x3F is needed because >> is arithmetic. For example, lw word 0x8FA40010 is
		// negative as an int, so the shift alone would keep sign bits. With the mask it yields
		// 0b100011 = 35, which is OP_LW.
		switch(op) {
			case OP_0:
				// Derive funct from instruction code
				int funct = in[0].intValue() & 0x3F;
				switch(funct) {
					case FUNCT_SLL:
						// The fixed and variable shift forms differ only in ALU source A:
						// ALU_SRC_A_OP here, ALU_SRC_A_RS in SLLV, SRLV and SRAV. Source B is rt
						// in all six.
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_SLL;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_OP;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_SRL:
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_SRL;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_OP;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_SRA:
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_SRA;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_OP;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_SLLV:
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_SLL;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_SRLV:
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_SRL;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_SRAV:
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_SRA;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_JR:
						// Writes no register and no memory. All datapath selects are don't-care
						// values.
						out[OUT_REG_DEST] = REG_DEST_DONT_CARE;
						out[OUT_REG_WRITE] = REG_WRITE_DISABLE;
						out[OUT_ALU_OP] = ALU_OP_DONT_CARE;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_DONT_CARE;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_DONT_CARE;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_DONT_CARE;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_JALR:
						// Links like JAL: 0 + PC (PC+4), but to register rd.
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_ADD;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_ZERO;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_PC;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_ADD:
						// ADD, SUB and ADDI are reported as unimplemented rather than decoded like
						// their non-trapping ADDU, SUBU and ADDIU counterparts.
						throwGeneralException("Unimplemented instruction ADD (with overflow)");
					case FUNCT_ADDU:
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_ADD;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_SUB:
						throwGeneralException("Unimplemented instruction SUB (with overflow)");
					case FUNCT_SUBU:
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_SUB;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_AND:
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_AND;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_OR:
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_OR;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_XOR:
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_XOR;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_NOR:
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_NOR;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_SLT:
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_SLT;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case FUNCT_SLTU:
						out[OUT_REG_DEST] = REG_DEST_RD;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_SLTU;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_RT;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					default:
						// Any funct not listed, such as 12, is reported together with its number.
						throwGeneralException("Unimplemented and unknown instruction - op=0, funct=" + funct);
				}
				break;
			case OP_1:
				// Bits 20..16 choose among the opcode-1 branches. For example, a word with rt =
				// 0x11 decodes as RT_BGEZAL.
				int rt = (in[0].intValue() >> 16) & 0x1F;
				switch(rt) {
					case RT_BLTZ:
					case RT_BGEZ:
						// The plain compare-against-zero branches write nothing, matching BEQ,
						// BNE, BLEZ and BGTZ below.
						out[OUT_REG_DEST] = REG_DEST_DONT_CARE;
						out[OUT_REG_WRITE] = REG_WRITE_DISABLE;
						out[OUT_ALU_OP] = ALU_OP_DONT_CARE;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_DONT_CARE;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_DONT_CARE;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_DONT_CARE;
						out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
						break;
					case RT_BLTZAL:
					case RT_BGEZAL:
						// The linking forms write register 31 with zero plus the PC input, the
						// same as JAL, and additionally select sign extension.
						out[OUT_REG_DEST] = REG_DEST_31;
						out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
						out[OUT_ALU_OP] = ALU_OP_ADD;
						out[OUT_ALU_SRC_A] = ALU_SRC_A_ZERO;
						out[OUT_ALU_SRC_B] = ALU_SRC_B_PC;
						out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
						out[OUT_EXT_SELECT] = EXT_SELECT_SIGN;
						break;
					default:
						throwGeneralException("Unimplemented and unknown instruction - op=1, rt=" + rt);					
				}
				break;
			case OP_J:
				out[OUT_REG_DEST] = REG_DEST_DONT_CARE;
				out[OUT_REG_WRITE] = REG_WRITE_DISABLE;
				out[OUT_ALU_OP] = ALU_OP_DONT_CARE;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_DONT_CARE;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_DONT_CARE;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_DONT_CARE;
				out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
				break;
			case OP_JAL:
				// Register 31 gets the ALU sum of ALU_SRC_A_ZERO and ALU_SRC_B_PC, written back
				// from the ALU.
				out[OUT_REG_DEST] = REG_DEST_31;
				out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
				out[OUT_ALU_OP] = ALU_OP_ADD;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_ZERO;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_PC;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
				out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
				break;
			case OP_BEQ:
			case OP_BNE:
			case OP_BLEZ:
			case OP_BGTZ:
				// Branches drive no register write and no memory access from this unit. All
				// datapath selects are don't-care values.
				out[OUT_REG_DEST] = REG_DEST_DONT_CARE;
				out[OUT_REG_WRITE] = REG_WRITE_DISABLE;
				out[OUT_ALU_OP] = ALU_OP_DONT_CARE;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_DONT_CARE;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_DONT_CARE;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_DONT_CARE;
				out[OUT_EXT_SELECT] = EXT_SELECT_DONT_CARE;
				break;
			case OP_ADDI:
				throwGeneralException("Unimplemented instruction ADDI (with overflow)");
			case OP_ADDIU:
				// The immediate forms write to rt, not rd, and take ALU operand B from the
				// immediate.
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
				out[OUT_ALU_OP] = ALU_OP_ADD;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
				// The immediate is sign-extended for the arithmetic and both compare forms.
				out[OUT_EXT_SELECT] = EXT_SELECT_SIGN;
				break;
			case OP_SLTI:
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
				out[OUT_ALU_OP] = ALU_OP_SLT;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
				out[OUT_EXT_SELECT] = EXT_SELECT_SIGN;
				break;
			case OP_SLTIU:
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
				out[OUT_ALU_OP] = ALU_OP_SLTU;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
				out[OUT_EXT_SELECT] = EXT_SELECT_SIGN;
				break;
			case OP_ANDI:
				// Zero extension keeps logical immediates unsigned. For example, imm 0x8000
				// becomes 0x00008000, so the upper half of rs passes through unchanged instead of
				// being combined with 0xFFFF.
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
				out[OUT_ALU_OP] = ALU_OP_AND;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
				out[OUT_EXT_SELECT] = EXT_SELECT_ZERO;
				break;
			case OP_ORI:
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
				out[OUT_ALU_OP] = ALU_OP_OR;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
				out[OUT_EXT_SELECT] = EXT_SELECT_ZERO;
				break;
			case OP_XORI:
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
				out[OUT_ALU_OP] = ALU_OP_XOR;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
				out[OUT_EXT_SELECT] = EXT_SELECT_ZERO;
				break;
			case OP_LUI:
				// A is forced to zero and B is the zero-extended immediate. The result comes from
				// ALU_OP_LUI alone, not from a register operand.
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
				out[OUT_ALU_OP] = ALU_OP_LUI;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_ZERO;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_ALU;
				out[OUT_EXT_SELECT] = EXT_SELECT_ZERO;
				break;
			case OP_LB:
				// Loads compute the address as rs plus the sign-extended immediate, then take
				// write-back data from memory. For example, rs = 0x1000 with imm 0xFFFC (-4) gives
				// address 0xFFC. MEM_READ selects the access width.
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
				out[OUT_ALU_OP] = ALU_OP_ADD;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_MEM;
				out[OUT_MEM_READ] = MemoryPart.READ_B;
				out[OUT_EXT_SELECT] = EXT_SELECT_SIGN;
				break;
			case OP_LH:
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
				out[OUT_ALU_OP] = ALU_OP_ADD;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_MEM;
				out[OUT_MEM_READ] = MemoryPart.READ_H;
				out[OUT_EXT_SELECT] = EXT_SELECT_SIGN;
				break;
			case OP_LWL:
				throwGeneralException("Unimplemented instruction LWL");
			case OP_LW:
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
				out[OUT_ALU_OP] = ALU_OP_ADD;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_MEM;
				// A full word is read, and the result goes to rt through WRITE_REG_SRC_MEM.
				out[OUT_MEM_READ] = MemoryPart.READ_W;
				out[OUT_EXT_SELECT] = EXT_SELECT_SIGN;
				break;
			case OP_LBU:
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
				out[OUT_ALU_OP] = ALU_OP_ADD;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_MEM;
				// The unsigned byte and half-word loads differ from LB and LH only in the
				// MemoryPart read mode. The ALU-side extension select stays sign, because it
				// applies to the address offset.
				out[OUT_MEM_READ] = MemoryPart.READ_UB;
				out[OUT_EXT_SELECT] = EXT_SELECT_SIGN;
				break;
			case OP_LHU:
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_ENABLE;
				out[OUT_ALU_OP] = ALU_OP_ADD;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_MEM;
				out[OUT_MEM_READ] = MemoryPart.READ_UH;
				out[OUT_EXT_SELECT] = EXT_SELECT_SIGN;
				break;
			case OP_SWL:
				throwGeneralException("Unimplemented instruction SWL");
			case OP_SW:
				// Stores keep REG_DEST_RT but disable regWrite, so no register changes. The
				// address is computed as for loads, and MEM_WRITE picks the width.
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_DISABLE;
				out[OUT_ALU_OP] = ALU_OP_ADD;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_DONT_CARE;
				out[OUT_MEM_WRITE] = MemoryPart.WRITE_W;
				out[OUT_EXT_SELECT] = EXT_SELECT_SIGN;
				break;
			case OP_SH:
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_DISABLE;
				out[OUT_ALU_OP] = ALU_OP_ADD;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_DONT_CARE;
				// Half-word store. It shares every select with SW and SB except the MemoryPart
				// write mode.
				out[OUT_MEM_WRITE] = MemoryPart.WRITE_H;
				out[OUT_EXT_SELECT] = EXT_SELECT_SIGN;
				break;
			case OP_LWR:
				throwGeneralException("Unimplemented instruction LWR");
			case OP_SB:
				out[OUT_REG_DEST] = REG_DEST_RT;
				out[OUT_REG_WRITE] = REG_WRITE_DISABLE;
				out[OUT_ALU_OP] = ALU_OP_ADD;
				out[OUT_ALU_SRC_A] = ALU_SRC_A_RS;
				out[OUT_ALU_SRC_B] = ALU_SRC_B_IMM;
				out[OUT_WRITE_REG_SRC] = WRITE_REG_SRC_DONT_CARE;
				// Byte store, mirroring SW and SH apart from the write width.
				out[OUT_MEM_WRITE] = MemoryPart.WRITE_B;
				out[OUT_EXT_SELECT] = EXT_SELECT_SIGN;
				break;
			case OP_SWR:
				throwGeneralException("Unimplemented instruction SWR");
			default:
				// Any opcode not matched above, for example 16, is reported with its numeric
				// value.
				throwGeneralException("Unimplemented and unknown instruction - op=" + op);
		}
	}

}
