package gaming.rtc.stats;

/** Something that holds the running game: a gaming screen or its host. */
public interface RuntimeSource {
    GamingRuntime get();
}
