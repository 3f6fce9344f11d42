package sq.config;

import static org.junit.Assert.assertEquals;

import com.sq.sanguo.AccountInfo;

import java.util.ArrayList;

import org.junit.Test;

public class SanguoConfigTest {
	private static AccountInfo account(String name, String pass) {
		AccountInfo info = new AccountInfo();
		info.name = name;
		info.pass = pass;
		return info;
	}

	@Test
	public void splitReadsBackWhatMakeUpStringWrote() {
		ArrayList<AccountInfo> accounts = new ArrayList<AccountInfo>();
		accounts.add(account("liubei", "shu123"));
		accounts.add(account("caocao", ""));
		String body = sanguoConfig.MakeUpString(accounts);
		assertEquals("liubei\nshu123\ncaocao\n\n", body);
		ArrayList<AccountInfo> read = sanguoConfig.Split(body);
		assertEquals(2, read.size());
		assertEquals("liubei", read.get(0).name);
		assertEquals("shu123", read.get(0).pass);
		assertEquals("caocao", read.get(1).name);
		assertEquals("", read.get(1).pass);
	}

	@Test
	public void splitDropsANameWithoutItsPassAndAFieldWithoutItsNewline() {
		assertEquals(1, sanguoConfig.Split("a\nb\nc\n").size());
		assertEquals(1, sanguoConfig.Split("a\nb\nc\nd").size());
		assertEquals(0, sanguoConfig.Split("a").size());
	}
}
