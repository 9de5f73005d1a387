package unnamed;

/**
 * Marks the engine classes (GameMain, GameRenderer). Their calls differ in name (keyPressed
 * against pressKey, and so on), so the interface declares none of them.
 */
public interface GameListener
{
}
