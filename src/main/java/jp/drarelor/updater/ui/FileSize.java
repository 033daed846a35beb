/*
 * Holds a byte count and formats it in the largest binary unit that fits, truncated to a whole
 * number.
 */
package jp.drarelor.updater.ui;

public class FileSize {

	public enum Unit {

		BYTE("B", 1, 1024),
		KILOBYTE("KiB", 1024, 1024 * 1024),
		MEGABYTE("MiB", 1024 * 1024, 1024 * 1024 * 1024),
		GIGABYTE("GiB", 1024 * 1024 * 1024, Integer.MAX_VALUE);

		private String unitName;
		private int unitBytes;
		private int max;

		private Unit(String unitName, int bytes, int max) {
			this.unitName = unitName;
			this.unitBytes = bytes;
			this.max = max;
		}

		public String getUnitName() {
			return unitName;
		}

		public int getUnitBytes() {
			return unitBytes;
		}
		
		public int getMax(){
			return max;
		}
	}

	private Unit unit;
	private int size;

	public FileSize() {
		unit = Unit.BYTE;
		size = 0;
	}

	public FileSize(int size) {
		// Presets BYTE because setSize leaves the unit unchanged for sizes below 1.
		unit = Unit.BYTE;
		this.size = 0;

		setSize(size);
	}

	public void setSize(int size) {
		this.size = size;
		// Picks the first unit with unitBytes <= size < max. For example, 1500 matches KILOBYTE
		// (1024 <= 1500 < 1048576) and prints as 1500/1024 = 1KiB. A size below 1 matches no unit
		// and keeps the previous one.
		for (Unit unit : Unit.values()) {
			if (unit.getUnitBytes() <= size && size < unit.getMax()) {
				this.unit = unit;
				break;
			}
		}
	}
	
	public Unit getUnit(){
		return unit;
	}

	public String toString() {
		return "" + size / unit.getUnitBytes() + unit.getUnitName();
	}
}
