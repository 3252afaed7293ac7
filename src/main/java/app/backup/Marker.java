package app.backup;

public class Marker {}
