package app.training.ui;

/**
 * The choices of the balloon training: the numbers of balloons a pack can have.
 */
final class BalloonOptions {

	/**
	 * Each entry must parse as an int. The settings store an index into this array, not the number
	 * itself.
	 */
	final String[] numbers;

	BalloonOptions(final String[] numbers) {
		this.numbers = numbers;
	}
}
