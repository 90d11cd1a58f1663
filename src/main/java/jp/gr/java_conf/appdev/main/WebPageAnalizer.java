/*
 * Pulls link URLs out of a web page. getUrlList fetches the page through HttpAccess, following one
 * reported redirect, then walks the quoted strings in the text and keeps those whose opening quote
 * directly follows href=. Each kept value is resolved by convertFullUrl against a folder URL. That
 * folder starts as the page's own folder and is replaced when an href inside a base tag is met, so
 * only links after that tag use the new folder. Only results starting with http are collected,
 * sorted without regard to case. The remaining methods are string helpers for folder, parent and
 * root URLs.
 */
package jp.gr.java_conf.appdev.main;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import jp.gr.java_conf.appdev.tools.HttpAccess;
import jp.gr.java_conf.appdev.tools.ToolDbg;

public class WebPageAnalizer
{
    // URL関連
    public static final String URL_SPLIT = "/"; // URL分割文字列

//変数------------
    private AppData mAppData = null;                //アプリ情報

//-------------------------------------------------------
    // コンストラクタ
//-------------------------------------------------------
    public WebPageAnalizer(AppData appData)
    {

//---------
        mAppData = appData;


    }


    //============================================================
    // リンクURL抽出
    //============================================================
    public List<String> getUrlList(String url)
    {
        // Stays null for a null URL, missing app data or settings, a failed connection check, an
        // unreadable page or a page with no qualifying links. The result is therefore either null
        // or a non-empty list, never an empty one.
        List<String> retUrlList = null;

        ToolDbg.logout("getUrlList " + url);

//---------
        if (url != null)
        {
            if ((mAppData != null) && (mAppData.mAppSettings != null))
            {
                //URLのベースURL部を取得
                String baseUrl = getFolderUrl(url);       // 基底URL
                ToolDbg.logout("url_folder = " + baseUrl);

                if ((baseUrl != null) && HttpAccess.connectCheck(url))
                {
                    HttpAccess htmlBrowser = new HttpAccess();


                    //Webページの取得
                    ToolDbg.logout("getUrlString ->");
                    String one_page_data = htmlBrowser.getUrlString(url);
                    // A non-null redirect target triggers a second fetch, and that page's text
                    // replaces the first.
                    String urlRedirect = htmlBrowser.getUrlRedirect();
                    if (urlRedirect != null)
                    {
                        //リダイレクトの場合
                        // The links then resolve against the folder that the page moved to.
                        one_page_data = htmlBrowser.getUrlString(urlRedirect);
                        baseUrl = getFolderUrl(urlRedirect);
                    }


                    if (one_page_data != null)
                    {
                        // The scan position; each pass resumes just after the previous closing
                        // quote.
                        int now_pos = 0;

                        List<String> addUrlList = new ArrayList<String>();
                        // urlのデータを得る
                        ToolDbg.logout("-------------roop start------------");
                        while (true)
                        {
                            //「"」か「'」の検索
                            int[] result = getNextQuotePos(one_page_data, now_pos);

                            //「"」や「'」がもう無い場合
                            if (result == null)
                            {
                                break;
                            } else
                            {
                                int q1 = result[0];
                                int q2 = result[1];
                                // Setting now_pos to the closing quote and adding 1 at the end of
                                // the loop starts the next search past it. Each quote is therefore
                                // used at most once, and the loop ends when no complete pair is
                                // left.
                                now_pos = q2;


                                //「"」や「'」で囲まれた中がリンクの場合があるので判別
                                if (q1 < q2)
                                {
                                    boolean flg_link = false;

                                    //「"」「'」の前を判別するための処理
                                    //Hrefの検索
                                    String urlData = one_page_data.substring(Math.max(0, q1 - 10), q2);
                                    ToolDbg.logout("-----------> " + urlData);

                                    String hrefStr = "href=";
                                    int hrefStrLen = hrefStr.length();

                                    // Only the exact five characters href=, in any letter case,
                                    // directly before the quote qualify, so href = "x" written
                                    // with spaces is skipped. q1 must also be greater than 5.
                                    if ((q1 > hrefStrLen) && (one_page_data.substring(q1 - hrefStrLen, q1).equalsIgnoreCase(hrefStr) == true))
                                    {
                                        flg_link = true;

                                        // For <base href="..."> the tag name read up to the first
                                        // space is base. For <a href="..."> it is a, and the
                                        // folder stays unchanged.
                                        String frontTag = getFrontTag(one_page_data, q1);
                                        if (frontTag != null)
                                        {
                                            if (frontTag.length() > 0)
                                            {
                                                if (frontTag.equalsIgnoreCase("base") == true)
                                                {
                                                    //baseタグ
                                                    // Its folder, as for the page's own URL.
                                                    baseUrl = getFolderUrl(one_page_data.substring(q1 + 1, q2));
                                                    ToolDbg.logout("change! base url " + baseUrl);
                                                }
                                            }
                                        }
                                    }


                                    // A base href still counts as a link, so its own resolved URL
                                    // is collected as well.
                                    if (flg_link == true)
                                    {
                                        //相対URLを絶対URLに変換
                                        String link_url_full = convertFullUrl(one_page_data.substring(q1 + 1, q2), baseUrl);
                                        ToolDbg.logout("link_url_full = " + link_url_full);


                                        if (link_url_full != null)
                                        {
                                            // indexOf returning 0 keeps anything that starts with
                                            // http, which includes https. Values such as
                                            // mailto:... that convertFullUrl returns unchanged are
                                            // dropped here.
                                            int httpPos = link_url_full.indexOf("http");
                                            if (httpPos == 0)
                                            {
                                                //保存先に追加
                                                addUrlList.add(link_url_full);
                                            }
                                        }
                                    }
                                }
                            }

                            //ポジション更新
                            now_pos += 1;
                        } //while(1)
                        ToolDbg.logout("-------------roop end------------");


                        //アイテムがある場合
                        if (addUrlList.size() > 0)
                        {
                            //リストソート
                            Collections.sort(addUrlList, new StrComparator());

                            //保存先に追加
                            retUrlList = addUrlList;
                        }


                    }
                    else
                    {
                        ToolDbg.logout("getUrlString -> error");
                    }
                }
            }
        }

        ToolDbg.logout("getUrlList - end ");
        return retUrlList;
    }

    /**
     * Returns whichever complete pair, double-quoted or single-quoted, opens first from now_pos.
     * Returns null when neither kind has both an opening and a closing quote left.
     */
    private int[] getNextQuotePos(String one_page_data, int now_pos)
    {
        int[] ret = null;
        int[] ret1 = null;
        int[] ret2 = null;

//--------

        ret1 = getNextQuotePos(one_page_data, now_pos, '"', '"');
        ret2 = getNextQuotePos(one_page_data, now_pos, '\'', '\'');


        if ((ret1 != null) && (ret2 != null))
        {
            // The two openings cannot share an index because they are different characters, so
            // there is never a tie.
            if (ret1[0] < ret2[0])
            {
                ret = ret1;
            } else
            {
                ret = ret2;
            }
        } else if (ret1 != null)
        {
            ret = ret1;
        } else if (ret2 != null)
        {
            ret = ret2;
        }
        return ret;
    }


    /**
     * The result is {open index, close index, open char, close char}, and the close is searched
     * from q1 + 1, so it always lies after the open. For a="x" searched from 0 it gives {2, 4,
     * '"', '"'}.
     */
    private int[] getNextQuotePos(String one_page_data, int now_pos, int ch1, int ch2)
    {
        int[] ret = null;

        int q1 = one_page_data.indexOf(ch1, now_pos);
        if (q1 >= 0)
        {
            int q2 = -1;
            q2 = one_page_data.indexOf(ch2, q1 + 1);
            if (q2 >= 0)
            {
                ret = new int[4];
                ret[0] = q1;
                ret[1] = q2;
                ret[2] = ch1;
                ret[3] = ch2;
            }
        }
        return ret;
    }


    //============================================================
    // Webページファイルのチェック
    //============================================================
    public boolean isFileUrl(String url)
    {
//--------
        boolean isFileUrl = false;	//ファイルURLかどうか


        //ファイルかフォルダのURLか判別
        // *ファイルの場合、'/'が終了最終文字列になることは無いと仮定。
        if (url != null)
        {
            int url_len = url.length();

            if ((url_len > 0) && (url.lastIndexOf(URL_SPLIT) != url_len - 1))
            {
                //ファイルURLの場合、
                isFileUrl = true;
            }
        }

        return isFileUrl;
    }


    //============================================================
    // 囲まれた先頭タグの取得
    //============================================================
    String getFrontTag(String one_page_data, int pos)
    {
        String ret = null;

//---------

        if (one_page_data != null)
        {
            // A pos outside 0 to length - 1, or an empty string, gives null.
            if ((pos >= 0) && (one_page_data.length()) >= 1)
            {
                if (pos <= one_page_data.length() - 1)
                {
                    //前のタグの開始位置
                    int tag1 = one_page_data.lastIndexOf('<', pos);
                    //前のタグの終了位置
                    int tag2 = one_page_data.lastIndexOf('>', pos);

                    // Finds the nearest '<' and '>' at or before pos; only when the '<' comes
                    // later is pos inside a tag. The name then runs from after '<' to the first
                    // space. Outside a tag, or with no space after the '<', the result is null.
                    if (tag1 >= 0)
                    {
                        if ((tag2 < 0) || (tag1 > tag2))
                        {
                            int tag3 = one_page_data.indexOf(' ', tag1);
                            if (tag3 >= 0)
                            {
                                ret = one_page_data.substring(tag1 + 1, tag3);
                            }
                        }
                    }
                }

            }
        }


        return ret;
    }


    //============================================================
    // 一つ上のファルダURLを指定取得
    //============================================================
    public String getUpUrl(String url)
    {
        ToolDbg.logout("getUpUrl " + url);

        String upUrl = null;

//----------
        if ((url != null) && (url.length() > 1))
        {
            int url_len = url.length();

            //一つ前の/位置を取得
            int foundPos = url.lastIndexOf(URL_SPLIT, url_len - 2);
            if (foundPos >= 0)
            {
                //URLブランク時は、最低"/"で始まるように。ただのPC上のファイル
                if (foundPos < 1)
                {
                    // A '/' only at index 0 gives the empty string. No '/' at all, or a URL
                    // shorter than 2 characters, gives null.
                    upUrl = "";
                } else
                {
                    upUrl = url.substring(0, foundPos + 1);
                }
            }
        }

        ToolDbg.logout("getUpUrl ret->" + upUrl);
        return upUrl;
    }


    //============================================================
    // URLのフォルダ部(基底URL)を取得
    //============================================================
    private String getFolderUrl(String url)
    {
        String folderUrl = url;

        // Scheme and host only: the host's root is the folder.
        if (getRootBaseUrl(folderUrl) == null)
        {
            folderUrl = folderUrl + URL_SPLIT;
        }
        //「/」で終わっていない場合
        else if (isFileUrl(folderUrl) == true)
        {
            folderUrl = getUpUrl(folderUrl);
        }
        return folderUrl;
    }


    //============================================================
    // 相対URLを絶対URLに変換
    //============================================================
    public String convertFullUrl(String linkSrc, String baseUrl)
    {
        if ((baseUrl != null) && (linkSrc != null))
        {
            String srcUrl = linkSrc;

            int posHttp = linkSrc.indexOf("//"); //"http://"の省略形
            // A scheme without "//", such as "mailto:", is returned as it is too.
            if ((posHttp <= 0) && !linkSrc.matches("(?s)[A-Za-z][A-Za-z0-9+.-]*:.*"))
            { //スキーマで始まっている場合は、posHttpが0より大きいのでそのまま返す


                if (posHttp == 0)
                {
                    //スキーマ時抜け "//"のみの場合。スキーマ部分を追加

                    //baseUrlにスキーマがついているかを確認
                    int baseUrl_httpPos = baseUrl.indexOf("//");
                    if (baseUrl_httpPos > 0)
                    {
                        srcUrl = baseUrl.substring(0, baseUrl_httpPos) + srcUrl;
                    }
                } else
                {
                    //相対URLを絶対URLに変換

                    String workUrl = new String(linkSrc);
                    String workBaseUrl = new String(baseUrl);

                    boolean flg_hit_dotdot = false; //"../"があったか
                    boolean flg_hit_dot = false;    //"./"があったか
                    while (true)
                    {
                        // "../"（一つ上のフォルダ階層）があるので、その数だけ、階層を上げる。

                        //"../"があるか？
                        String forwardFilter1 = removeFrontStr(workUrl, "../");
                        if (forwardFilter1 != null)
                        {
                            //"../"階層を一つ上げる
                            workBaseUrl = getUpUrl(workBaseUrl);
                            flg_hit_dotdot = true;

                            workUrl = forwardFilter1;
                        } else
                        {
                            //"../"が無いなら、"./"があるか？
                            String forwardFilter2 = removeFrontStr(workUrl, "./");
                            if (forwardFilter2 != null)
                            {
                                //"./"であれば一つ進めるだけ
                                workUrl = forwardFilter2;
                                flg_hit_dot = true;
                            }
                            break;
                        }
                    }


                    //"../"も"./"もなく、"/"で始まる場合はルートからのパス
                    boolean flg_root = false;
                    if ((flg_hit_dotdot == false) && (flg_hit_dot == false))
                    {
                        String baseUrl_root = getRootBaseUrl(baseUrl);
                        if (baseUrl_root != null)
                        {
                            String forwardFilter3 = removeFrontStr(workUrl, "/");
                            if (forwardFilter3 != null)
                            {
                                workUrl = forwardFilter3;

                                //baseUrl_rootは'/'で終わる
                                srcUrl = baseUrl_root + workUrl;
                                flg_root = true;
                            }
                        }
                    }

                    if (flg_root == false)
                    {
                        String forwardFilter4 = removeFrontStr(workUrl, "/");
                        if (forwardFilter4 != null)
                        {
                            workUrl = forwardFilter4;
                        }

                        //"../"があれば一つ上の階層の基底を使用する

                        //baseUrlは'/'で終了
                        srcUrl = workBaseUrl + workUrl;
                    }

                }
            }

            return srcUrl;

        } else
        {
            //正規化を行わず、そのまま返す
            return linkSrc;
        }
    }

    private String getRootBaseUrl(String baseUrl)
    {
        String rootBaseUrl = null;

//----------
        if (baseUrl != null)
        {
            //"__://___/" の部分までを取得する
            int slashPos = 0;
            int slash_count = 0;
            while (true)
            {
                {
                    slashPos = baseUrl.indexOf('/', slashPos); //3つ目の'/'を探す
                    if (slashPos >= 0)
                    {
                        slash_count++;
                        if (slash_count >= 3)
                        {
                            rootBaseUrl = baseUrl.substring(0, slashPos + 1);
                            break;
                        } else
                        {
                            // Stepping past the found '/' stops indexOf from matching the same
                            // character again.
                            slashPos++;
                        }
                    } else
                    {
                        break;
                    }
                }
            }
        }


        return rootBaseUrl;
    }


    //-------------------------------------------------------
    // 指定文字列を削除
    //-------------------------------------------------------
    private String removeFrontStr(String srcStr, String str)
    {
        // Returns srcStr without the leading str, so ("../x", "../") gives x. A null argument, an
        // empty str or a missing prefix gives null, which callers read as no match.
        String retStr = null;

//-----------
        if ((srcStr != null) && (str != null))
        {
            int strLen = str.length();
            if (strLen > 0)
            {
                if (srcStr.length() >= strLen)
                {
                    String srcStrLead = srcStr.substring(0, strLen);
                    if (srcStrLead.equals(str) == true)
                    {
                        retStr = srcStr.substring(strLen, srcStr.length());
                    }
                }
            }
        }

        return retStr;
    }


    //============================================================
    // sortで使用する文字列比較クラス
    //============================================================
    private class StrComparator implements Comparator<String>
    {
        @Override
        public int compare(String s1, String s2)
        {
            return s1.compareToIgnoreCase(s2);
        }

    }


}
