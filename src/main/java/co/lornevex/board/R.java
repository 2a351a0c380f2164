package co.lornevex.board;

public final class R {
  private R() {}
}
