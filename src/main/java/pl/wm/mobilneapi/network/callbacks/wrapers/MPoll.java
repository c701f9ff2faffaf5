package pl.wm.mobilneapi.network.callbacks.wrapers;

import java.util.ArrayList;
import java.util.List;

import pl.wm.mobilneapi.network.models.Poll;
import pl.wm.mobilneapi.network.models.Question;

/**
 * One poll: its questions while the user may answer, or its results once they are shown; else
 * neither.
 */
public class MPoll extends MBase {

    public Poll poll;
    public ArrayList<Question> questions;
    public List<Question> results;
}
