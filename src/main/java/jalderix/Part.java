package jalderix;

/**
 * A part of a design, as a PartCapsule holds it. The simulated parts are
 * SoftParts.
 */
public interface Part {
}
