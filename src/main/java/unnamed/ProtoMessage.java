package unnamed;

/**
 * A message that FieldMessage can write as a field; implemented by MessageImpl.
 */
public interface ProtoMessage {
}
