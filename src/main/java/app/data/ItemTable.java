package app.data;

/**
 * GameEngine's name for DataTable (it fills the raw tables through it and loads raw 7 with
 * ItemTable.load): all members are DataTable's static ones.
 */
public final class ItemTable extends DataTable {
}
