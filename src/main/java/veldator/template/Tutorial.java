package veldator.template;

public final class Tutorial {
    public void show() { }
}
