package event;

/** EventBus event about the chapter list (AudioBookChapListActivity subscribes to it). */
public class ChapterEvent {
}
