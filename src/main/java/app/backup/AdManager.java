package app.backup;

public class AdManager {}
