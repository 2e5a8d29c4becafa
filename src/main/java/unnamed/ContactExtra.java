package unnamed;

/**
 * 其他信息，用于搜索
 *
 *
 */
public class ContactExtra {
    /**
     * 昵称，用于搜索
     */
    public String nickname = "";
    /**
     * 拼音拼写，用于搜索
     */
    public String phonetic = "";


    /**
     * 备注
     */
    public String remark = "";
}
