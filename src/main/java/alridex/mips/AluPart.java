/*
 * Computes a 32-bit ALU result from a 4-bit operation code and two operands, all inside update.
 * The other lifecycle methods do nothing, and no state is kept between calls. Shifts take the
 * amount from A and the value to shift from B.
 */
package alridex.mips;

import java.util.Properties;

import jalderix.Signal;
import jalderix.SoftPart;

/**
 * ALU component in the MIPS processor. Does almost all calculations.
 * 
 */
public class AluPart extends SoftPart {

  public static final int opAddu = 1;
	public static final int opSubu = 3;
	public static final int opAnd = 4;
	public static final int opOr = 5;
	public static final int opXor = 6;
	public static final int opNor = 7;
	public static final int opDoNothing = 8;
  public static final int opSlt = 10;
  public static final int opSltu = 11;
  public static final int opSll = 12;
  public static final int opSrl = 13;
  public static final int opSra = 14;
  public static final int opLui = 15;

	/**
	 * The port order here fixes the indices that update reads: in[0] is op, in[1] is A and in[2]
	 * is B.
	 */
	public String in() { return "op:4,A:32,B:32"; }
	public String out() { return "out:32"; }

	public void initialize(String instanceName, Properties properties) {
		this.instanceName = instanceName;
		/* There are no initializing values for this part */
	}

	public void reset() { }

	public void rewind(int cycle) { }

	public void step(Signal[] in, Signal[] out) { }

	public void update(Signal[] in, Signal[] out) {
		if (!in[0].isValid() || !in[1].isValid() || !in[2].isValid()) {
			// if the input wasn't valid, mark that the output isn't valid either.
			for (int i = 0; i < out.length; i++)
				out[i] = new Signal(out[i].getWidth());
			return;
		}

		int operation = in[0].intValue();

		switch (operation) {
		case opAddu:
			out[0] = new Signal(32, in[1].add(in[2]));
			break;
		case opSubu:
			out[0] = new Signal(32, in[1].subtract(in[2]));
			break;
		case opAnd:
			out[0] = new Signal(32, in[1].and(in[2]));
			break;
		case opOr:
			out[0] = new Signal(32, in[1].or(in[2]));
			break;
		case opXor:
			out[0] = new Signal(32, in[1].xor(in[2]));
			break;
		case opNor:
			out[0] = new Signal(32, in[1].or(in[2]).not());
			break;
		// out[0] is not assigned, so it keeps whatever signal it already held.
		case opDoNothing:
			/* don't do anything. */
			break;
		case opSlt:
			out[0] = new Signal(32, in[1].intValue() < in[2].intValue() ? 1 : 0);
			break;
		case opSltu:
			// compare the operands as unsigned 32-bit values
			long unsigned1 = in[1].intValue();
			// Adding 2^32 turns a negative int into its unsigned value. For example, -1 becomes
			// 4294967295, so -1 sltu 1 gives 0 while slt gives 1.
			unsigned1 = unsigned1<0 ? 4294967296L+unsigned1 : unsigned1;
			long unsigned2 = in[2].intValue();
			unsigned2 = unsigned2<0 ? 4294967296L+unsigned2 : unsigned2;
			out[0] = new Signal(32, unsigned1 < unsigned2 ? 1 : 0);
			break;
    case opSll:
			// Masking keeps the shift amount in 0..31, so A=33 shifts by 1.
			int shift = in[1].intValue() & 0x1F;
			int value = in[2].intValue();
			out[0] = new Signal(32, value << shift);
			break;
    case opSrl:
			shift = in[1].intValue() & 0x1F;
			value = in[2].intValue();
			// Unlike opSra, >>> fills with zeros: 0x80000000 >>> 4 gives 0x08000000, while >>
			// gives 0xF8000000.
			out[0] = new Signal(32, value >>> shift);
			break;
    case opSra:
			shift = in[1].intValue() & 0x1F;
			value = in[2].intValue();
			out[0] = new Signal(32, value >> shift);
			break;
    case opLui:
			// This moves B's low 16 bits to the upper half with zeros below. A is ignored.
			out[0] = new Signal(32, in[2].intValue() << 16);
			break;
		default:
			// Codes 0, 2 and 9 have no case and end up here.
			throwGeneralException("Got unused control code "+in[0].intValue());
		}
  }
}
