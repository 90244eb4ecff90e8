package com.zaltato.zaltavio.models;

/**
 * One entry of the GetFAQ reply: {Question, Answer, IsActive, ID}.
 */
public class FaqModel {

    private String Question;
    private String Answer;
    private boolean IsActive;
    private int ID;

    /**
     * 
     * @return
     *     The Question
     */
    public String getQuestion() {
        return Question;
    }

    /**
     * 
     * @param Question
     *     The Question
     */
    public void setQuestion(String Question) {
        this.Question = Question;
    }

    /**
     * 
     * @return
     *     The Answer
     */
    public String getAnswer() {
        return Answer;
    }

    /**
     * 
     * @param Answer
     *     The Answer
     */
    public void setAnswer(String Answer) {
        this.Answer = Answer;
    }

    /**
     * 
     * @param IsActive
     *     The IsActive
     */
    public void setIsActive(boolean IsActive) {
        this.IsActive = IsActive;
    }

    /**
     * 
     * @param ID
     *     The ID
     */
    public void setID(int ID) {
        this.ID = ID;
    }

}
