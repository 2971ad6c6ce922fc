package apimodel;

import com.bramelia.android.audio.Model.Sections;

import java.util.List;

/** An audiobook's chapters, as BookApi.getSectionList reads them: {"sections": [Sections, ...]}. */
public class SectionList {
    private List<Sections> sections;

    public List<Sections> getSections() {
        return sections;
    }
}
