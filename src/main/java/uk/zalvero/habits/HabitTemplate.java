/*
 * A habit template with the name it offers and the question it asks.
 */
package uk.zalvero.habits;

public class HabitTemplate {
	public String name;
	public String question;

	public HabitTemplate(String name, String question) {
		this.name = name;
		this.question = question;
	}
}
