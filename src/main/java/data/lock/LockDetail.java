package data.lock;

/** Why a game is locked, as text for the user. */
public class LockDetail {
    public String content;
}
