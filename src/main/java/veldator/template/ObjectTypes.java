package veldator.template;

public final class ObjectTypes {
    public static final String[] names = new String[102];
}
