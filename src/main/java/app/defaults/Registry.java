package app.defaults;

final class Registry
{
}
