package unnamed;

/**
 * Marks the engine classes (GameMain, GameRenderer). Each got its method names from a different
 * file, so the interface can declare none of them.
 */
public interface GameListener
{
}
