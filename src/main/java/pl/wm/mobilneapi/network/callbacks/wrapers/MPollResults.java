package pl.wm.mobilneapi.network.callbacks.wrapers;

import java.util.List;

import pl.wm.mobilneapi.network.models.Question;

/**
 * The results of a poll; each answer carries the percent of respondents who chose it.
 */
public class MPollResults extends MBase {

    public List<Question> results;
}
