/*
 * Decides where the next program counter value comes from. It decodes the instruction word on the
 * first input and, for conditional branches, tests the rs and rt register values. The result is a
 * 2-bit selector: 0 for an offset branch, 1 for a register jump, 2 for a jump target and 3 for
 * PC+4. A needed input that is invalid gives an invalid signal instead. Only update does work, and
 * it keeps no state.
 */
package alridex.mips;

import jalderix.Signal;
import jalderix.SoftPart;

public class BranchLogicPart extends SoftPart {
	/*
	 * Constants used to determine which part of the program counter gets the
	 * next value.
	 */
	private final static Signal BRANCH_REGISTER = new Signal(2, 1);
	private final static Signal BRANCH_TARGET = new Signal(2, 2);
	private final static Signal BRANCH_OFFSET = new Signal(2, 0);
	private final static Signal BRANCH_ADD4 = new Signal(2, 3);
	private final static Signal BRANCH_INVALID = new Signal(2);

	/* constants for the various opcodes */
	private final static int RT_BLTZ = 0;
	private final static int RT_BGEZ = 1;
	private final static int RT_BLTZAL = 16;
	private final static int RT_BGEZAL = 17;

	private final static int OP_J = 2;
	private final static int OP_JAL = 3;
	private final static int OP_BEQ = 4;
	private final static int OP_BNE = 5;
	private final static int OP_BLEZ = 6;
	private final static int OP_BGTZ = 7;

	private final static int FUNCT_JR = 8;
	private final static int FUNCT_JALR = 9;
	
	/** Input for the opcode signal. */
	private final static int IN_OP = 0;
	
	/** Input for the content of the RS register */
	private final static int IN_RS = 1;
	
	/** Input for the content of the RT register */
	private final static int IN_RT = 2;
	
	/** Opcodes whose branch kind is decided by other instruction fields */
	private final static int OP_0 = 0;
	
	/**
	 * Opcode 1 holds the register-immediate branches, which the rt field tells apart.
	 */
	private final static int OP_1 = 1;

	public String in() {
		return "opcode:32, rs:32, rt:32";
	}

	public String out() {
		return "out:2";
	}

	public synchronized void update(Signal[] in, Signal[] out) {
		if (!in[IN_OP].isValid()) {
			out[0] = BRANCH_INVALID;
			return;
		}
		
		// The opcode is bits 26-31, and the function code is taken from the low five bits. For
		// example, 0x03E00008 gives opcode 0 and function 8, a register jump.
		int opcode = (in[IN_OP].intValue() >> 26) & 0x3F;
		int function = in[IN_OP].intValue() & 0x1F;
		
		switch (opcode) {
		case OP_1:
			if (!in[IN_RS].isValid()) {
				out[0] = BRANCH_INVALID;
				return;
			}
			
			// The rt field, bits 16-20, selects the test. The linking forms use the same test as
			// their plain forms.
			int rtValue = (in[IN_OP].intValue() >> 16) & 0x1F;
			
			if (rtValue == RT_BLTZ || rtValue == RT_BLTZAL)
				out[0] = in[IN_RS].intValue() < 0 ? BRANCH_OFFSET : BRANCH_ADD4;
			else if (rtValue == RT_BGEZAL || rtValue == RT_BGEZ)
				out[0] = in[IN_RS].intValue() >= 0 ? BRANCH_OFFSET : BRANCH_ADD4;
			else
				throwGeneralException("Unimplemented and unknown opcode - op=1, rt="+rtValue);
			
			break;
		case OP_BEQ:
			if (!in[IN_RS].isValid() || !in[IN_RT].isValid()) {
				out[0] = BRANCH_INVALID;
				return;
			}
			
			out[0] = in[IN_RS].equals(in[IN_RT]) ? BRANCH_OFFSET : BRANCH_ADD4;
			break;
		case OP_BLEZ:
			if (!in[IN_RS].isValid()) {
				out[0] = BRANCH_INVALID;
				return;
			}
			
			out[0] = in[IN_RS].intValue() <= 0 ? BRANCH_OFFSET : BRANCH_ADD4;
			break;
		case OP_BGTZ:
			if (!in[IN_RS].isValid()) {
				out[0] = BRANCH_INVALID;
				return;
			}

			out[0] = in[IN_RS].intValue() > 0 ? BRANCH_OFFSET : BRANCH_ADD4;
			break;
		case OP_BNE:
			if (!in[IN_RS].isValid() || !in[IN_RT].isValid()) {
				out[0] = BRANCH_INVALID;
				return;
			}

			// This is the same comparison as BEQ with the two outcomes swapped.
			out[0] = in[IN_RS].equals(in[IN_RT]) ? BRANCH_ADD4 : BRANCH_OFFSET;
			break;
		case OP_JAL:
		case OP_J:
			// Jumps read no register, so they are never invalid once the opcode is valid.
			out[0] = BRANCH_TARGET;
			break;
		// Only the register jumps are picked out by function code. Any other opcode-0 instruction
		// falls through to default and gets PC+4.
		case OP_0:
			if (function == FUNCT_JALR || function == FUNCT_JR) {
				out[0] = BRANCH_REGISTER;
				break;
			}
			
		default:
			out[0] = BRANCH_ADD4;
		}
	}
}
